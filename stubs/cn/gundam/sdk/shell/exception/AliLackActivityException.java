// Stand-in for the game-channel SDK (served by no registry), written from the project's calls.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
