package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.image.ResourceLoader;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * Base of the pay pages: a title bar on top, the page's content below it and a progress circle
 * over both. A page builds itself by calling initPage (also named initialize and init) after it
 * stored its own fields. The pages name their hooks differently, so each hook below hands on to
 * its other names in turn; a page overrides the one it uses.
 */
public class BasePage {
	public Activity activity;
	public String direction;
	public String currentDirection;
	public ResourceLoader uiHelper;
	public ResourceLoader drawableLoader;
	public RelativeLayout rootLayout;
	public RelativeLayout contentLayout;
	public ProgressBar progress;

	public BasePage(Activity activity) {
		this.activity = activity;
		this.uiHelper = ResourceLoader.getInstance(activity);
		// Both fields hold the same loader instance.
		this.drawableLoader = uiHelper;
	}

	public void initPage() {
		rootLayout = new RelativeLayout(activity);
		rootLayout.setBackgroundColor(0xFFF5F5F5);
		// Clickable, so touches on blank areas are consumed here and do not reach views behind the
		// page.
		rootLayout.setClickable(true);
		TitleBar titleBar = createTitleBar();
		contentLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -1);
		if (titleBar != null) {
			// RelativeLayout.BELOW needs a real id. A bar without one gets a generated id so the
			// content can be placed below it.
			if (titleBar.getId() == View.NO_ID) {
				titleBar.setId(ViewUtils.generateViewId());
			}
			// The bar is full width and 48dp high. Without a bar, the content fills the whole
			// page.
			rootLayout.addView(titleBar, new RelativeLayout.LayoutParams(-1, ViewUtils.dip2px(activity, 48)));
			contentParams.addRule(RelativeLayout.BELOW, titleBar.getId());
		}
		rootLayout.addView(contentLayout, contentParams);
		// The progress circle is added last so it draws over the title bar and the content.
		progress = new ProgressBar(activity);
		progress.setVisibility(View.GONE);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-2, -2);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(progress, progressParams);
		// The content hooks run only after rootLayout and progress exist, so a page may call
		// showProgress from them.
		initView(contentLayout, ViewUtils.getConfiguration(activity));
	}

	public void initialize() {
		initPage();
	}

	public void init() {
		initPage();
	}

	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	// title bar, may be null
	public TitleBar createTitleBar() {
		return initTitleBar();
	}

	public TitleBar initTitleBar() {
		return createMobilePwdView();
	}

	public TitleBar createMobilePwdView() {
		return createTitleView();
	}

	/**
	 * By default there is no title bar.
	 */
	public TitleBar createTitleView() {
		return null;
	}

	// content
	public void initView(RelativeLayout content, Configuration config) {
		createContentView(content, config);
	}

	public void createContentView(RelativeLayout content, Configuration config) {
		buildLayout(content, config);
	}

	public void buildLayout(RelativeLayout content, Configuration config) {
		initContent(content, config);
	}

	public void initContent(RelativeLayout content, Configuration config) {
		attachLayout(content, config);
	}

	public void attachLayout(RelativeLayout content, Configuration config) {
	}

	// rotation
	public void onConfigurationChanged(Configuration config) {
		onOrientationChanged(config);
	}

	public void onOrientationChanged(Configuration config) {
		updateOrientation(config);
	}

	public void updateOrientation(Configuration config) {
		applyConfiguration(config);
	}

	public void applyConfiguration(Configuration config) {
		applyOrientation(config);
	}

	public void applyOrientation(Configuration config) {
	}

	/** The system back key; leaves the flow unless the page says otherwise. */
	public void onBackPressed() {
		exit();
	}

	// leaving the flow
	public void exit() {
		onExit();
	}

	public void onExit() {
		exitPage();
	}

	public void exitPage() {
		handleExit();
	}

	public void handleExit() {
	}

	// the page was covered by another one
	public void onHide() {
		onReset();
	}

	public void onReset() {
	}

	public void showProgress() {
		// Valid only after initPage, since progress is null before it. bringToFront keeps the
		// circle above views added later.
		progress.setVisibility(View.VISIBLE);
		progress.bringToFront();
	}

	public boolean isProgressShowing() {
		return progress.getVisibility() == View.VISIBLE;
	}

	public void dismissProgress() {
		progress.setVisibility(View.GONE);
	}
}
