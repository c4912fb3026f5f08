/* Stand-in for the UC game SDK's event receiver base class; not the UC SDK. */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
