// Stand-in for the game-channel SDK (served by no registry), written from the project's calls.
package cn.gundam.sdk.shell.even;

/** Base of the objects whose @Subscribe methods receive the SDK's events. */
public abstract class SDKEventReceiver {
}
