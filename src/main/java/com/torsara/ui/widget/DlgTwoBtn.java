/*
 * Layout for a dialog's two-button row: once inflated, it finds its cancel and confirm text views
 * among its own children and lets callers set each one's text, color and click listener.
 */
package com.torsara.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrinia.games.release.R;

public class DlgTwoBtn extends LinearLayout {

  private TextView cancelButton;
  private TextView sureButton;

  public DlgTwoBtn(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  /**
   * Children exist only after inflation finishes, so the lookups happen here; every setter below
   * relies on this having run first.
   */
  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    cancelButton = findViewById(R.id.dlg_two_btn_cancel);
    sureButton = findViewById(R.id.dlg_two_btn_sure);

  }

  public void setCancelText(CharSequence s) {
    cancelButton.setText(s);
  }

  public void setSureText(CharSequence s) {
    sureButton.setText(s);
  }

  public void setCancelColor(int color) {
    cancelButton.setTextColor(color);
  }

  public void setSureColor(int color) {
    sureButton.setTextColor(color);
  }


  public void setCancelClick(View.OnClickListener c) {
    cancelButton.setOnClickListener(c);
  }

  public void setSureClick(View.OnClickListener c) {
    sureButton.setOnClickListener(c);
  }
}
