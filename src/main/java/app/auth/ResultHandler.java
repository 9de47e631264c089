/*
 * Callback for an area choice, with separate cancel and reset notifications.
 */
package app.auth;

public interface ResultHandler {
    public void onChoose(String area);
    public void onCancel();
    public void onReset();
}
