/*
 * Callback with one method that receives a toggled state as a boolean.
 */
package obterel.com.personalaccounting;

public interface ToggleListener {

    void onToggled(boolean isToggled);
}
