/* Stand-in for the UC game SDK's parameter map; not the UC SDK. */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
