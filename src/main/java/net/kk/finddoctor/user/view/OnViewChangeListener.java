/*
 * Single-method callback contract whose one method receives an int value.
 */
package net.kk.finddoctor.user.view;

public interface OnViewChangeListener {
    public void OnViewChange(int i);
}
