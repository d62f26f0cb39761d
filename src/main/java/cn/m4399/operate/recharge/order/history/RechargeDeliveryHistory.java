/*
 * Gates delivery notices on start and stop. While running, add turns an order into a row: status-0
 * orders are posted through DeliveryNotifier with delivery state 0, and the others go to pending.
 * add does nothing before start or after stop, and stop also clears pending.
 */
package cn.m4399.operate.recharge.order.history;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Order2;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the delivery of paid orders while the game listens for deliveries: each paid (0) order
 * added while running is posted as a delivery notification; processing (2) orders wait.
 */
public class RechargeDeliveryHistory {
    public final OperateCenter.OnDeliveringGoodsListener listener;
    /**
     * Holds the orders added with a status other than 0. This class only fills it in add and
     * clears it in stop.
     */
    public final List<OrderDbModel> pending = new ArrayList<>();
    private boolean running;

    public RechargeDeliveryHistory(OperateCenter.OnDeliveringGoodsListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
        pending.clear();
    }

    public synchronized void add(Order2 order) {
        if (!running) {
            return;
        }
        OrderDbModel model = OrderDbModel.fromOrder(order);
        if (model.status == 0) {
            // The row is marked delivered before it is handed to the notifier, so the notifier
            // sees deliverState 0.
            model.deliverState = 0;
            DeliveryNotifier.notifyDelivery(model);
        } else {
            pending.add(model);
        }
    }
}
