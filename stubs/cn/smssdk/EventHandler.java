/*
 * Stand-in for the SMS SDK's EventHandler (cn.smssdk), which no registry here serves.
 * SMSSDK calls afterEvent on every registered handler.
 */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
