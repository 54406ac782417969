// Stand-in for the game-channel SDK (served by no registry), written from the project's calls.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;
    private final String orderAmount;

    public OrderInfo(String orderId, String orderAmount) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}
