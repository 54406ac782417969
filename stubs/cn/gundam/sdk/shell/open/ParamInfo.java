// Stand-in for the game-channel SDK (served by no registry), written from the project's calls.
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    private int gameId;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    /** The stand-in draws no screens of its own, so nothing reads the orientation. */
    public void setOrientation(UCOrientation orientation) {
    }
}
