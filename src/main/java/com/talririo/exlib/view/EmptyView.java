/*
 * Shows a placeholder holding a message, an action button, or both, and hides it again. Each
 * public show sets the texts and the click listener, then the private show picks which child is
 * visible and makes the panel itself visible.
 */
package com.talririo.exlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talririo.exlib.R;

public class EmptyView extends LinearLayout {
	private Button btnAction;
	private TextView tvContent;

	public EmptyView(Context context) {
		super(context);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The children exist only once inflation has finished, so a show call made before this
		// point meets null fields.
		tvContent = findViewById(R.id.tv_content);
		btnAction = findViewById(R.id.btn_action);
	}

	public void show(String content) {
		tvContent.setText(content);
		show(true, false);
	}

	public void show(String actionText, OnClickListener onClick) {
		btnAction.setText(actionText);
		btnAction.setOnClickListener(onClick);
		show(false, true);
	}

	public void show(String content, String actionText, OnClickListener onClick) {
		tvContent.setText(content);
		btnAction.setText(actionText);
		btnAction.setOnClickListener(onClick);
		show(true, true);
	}

	private void show(boolean showContent, boolean showAction) {
		tvContent.setVisibility(showContent? VISIBLE : GONE);
		btnAction.setVisibility(showAction? VISIBLE : GONE);
		setVisibility(VISIBLE);
	}

	public void hide() {
		// Only the panel is hidden. The children keep their visibility until the next show call
		// resets it.
		setVisibility(GONE);
	}
}
