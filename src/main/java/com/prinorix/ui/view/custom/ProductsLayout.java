/*
 * Builds a horizontal row of product offers and tracks which one the user picked. setProducts
 * clears the row and either shows one full-width item or one card per product. The single item's
 * click goes to the caller's listener and it counts as selected at once; card clicks go to
 * onProductSelected. That handler scales the tapped card up, fades in its highlight label and
 * records its index, which getSelectedProduct later maps back into the stored product list. Theme
 * colours, margins and fonts are read once in init and reused by every item builder.
 */
package com.prinorix.ui.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.cues.Product;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

public class ProductsLayout extends LinearLayout {

	/**
	 * Tag used to find an item's highlight label again when its selection changes.
	 */
	private static final String TAG_HIGHLIGHT_VIEW = "highlight_view";

	/**
	 * Field initializers run after the superclass constructor returns but before init, so the
	 * theme is already set when init reads it.
	 */
	private Optional<Theme> theme = ConfigurationManager.getTheme();

	private int edgeMarginPx;
	@ColorInt private int textColor;
	@ColorInt private int appColor = Color.WHITE;
	@ColorInt private int productTextColor;

	private FontManager.Font primaryFont;
	private FontManager.Font errorFont;
	private FontManager.Font primaryItalicFont;

	private float priceFontSize = 10;
	private float termsFontSize = 10;
	private float highlightFontSize = 10;
	private List<Product> products = new ArrayList<>();

	/**
	 * Index into products of the chosen item; -1 means nothing is chosen.
	 */
	private int selectedIndex = -1;

	public ProductsLayout(Context context) {
		super(context);
		init();
	}

	public ProductsLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProductsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ProductsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);

		edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
		textColor = theme.map(Theme::getTextColor).orElse(Color.BLACK);
		appColor = theme.map(Theme::getAppColor).orElse(Color.WHITE);
		productTextColor = theme.map(Theme::getProductTextColor).orElse(Color.TRANSPARENT);

		primaryFont = App.graph().fontManager().getPrimaryFont();
		errorFont = App.graph().fontManager().getErrorFont();
		primaryItalicFont = App.graph().fontManager().getPrimaryItalicFont();

		// For example, a primary size of 16 gives price 20, terms 12 and highlight 12.8.
		priceFontSize = primaryFont.getSize() * 1.25f;
		termsFontSize = primaryFont.getSize() * 0.75f;
		highlightFontSize = primaryFont.getSize() * 0.8f;

		// Lets the 1.1 scale animation and the highlight's negative top margin draw past this
		// row's bounds.
		setClipChildren(false);
	}

	public void setProducts(List<Product> products,
							String defaultPrice,
							OnClickListener listener) {
		this.products = products;
		removeAllViews();
		// An empty list hides the row and logs no event.
		if (!products.isEmpty()) {
			setVisibility(VISIBLE);
			AnalyticsManager.logEvent(R.string.event_product_offering_loaded);
			if (products.size() == 1) {
				addView(initSingleProductView(products.get(0), textColor, listener, defaultPrice));
			} else {
				// Each card gets the screen width divided by the product count, minus one edge
				// margin. For example, 1080 px, 3 products and a 24 px margin give 336 px; weight
				// 1 then shares any leftover space equally.
				int width = Resources.getSystem().getDisplayMetrics().widthPixels / products.size() - edgeMarginPx;
				int height = Utils.convertDpToPixels(130);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				params.weight = 1;
				// The same params object is shared by every card, so a margin change made through
				// one card's params applies to all of them.
				params.setMargins(edgeMarginPx / 2, edgeMarginPx, edgeMarginPx / 2, edgeMarginPx);

				for (Product product : products) {
					addView(initItemProductView(product, params, productTextColor));
				}
			}
		} else {
			setVisibility(GONE);
		}
	}

	private View initSingleProductView(Product product,
									   @ColorInt int textColor,
									   OnClickListener listener,
									   String defaultMessage) {

		LinearLayout.LayoutParams singleItemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.convertDpToPixels(110));
		singleItemParams.setMargins(edgeMarginPx / 2, edgeMarginPx, edgeMarginPx / 2, edgeMarginPx);
		RelativeLayout itemLayout = new RelativeLayout(getContext());
		itemLayout.setId(generateViewId());
		itemLayout.setBackgroundColor(Color.WHITE);
		// The single item counts as selected without a click, so getSelectedProduct returns it
		// right away.
		selectedIndex = 0;
		itemLayout.setOnClickListener(listener);
		itemLayout.addView(createSimplePriceView(textColor, defaultMessage));
		itemLayout.setLayoutParams(singleItemParams);
		String highlightText = product.getHighlightText();
		if (!TextUtils.isEmpty(highlightText)) {
			itemLayout.addView(createHighLightView(highlightText, itemLayout));
		}
		itemLayout.addView(createNoteView(product));

		return itemLayout;
	}

	private View initItemProductView(Product product, LinearLayout.LayoutParams params, @ColorInt int textColor) {
		RelativeLayout itemLayout = new RelativeLayout(getContext());
		itemLayout.setId(generateViewId());
		itemLayout.setBackground(DrawableUtils.makeSelectedSelector(Color.WHITE,
				Utils.adjustAlpha(Color.WHITE, 0.7f), appColor, Utils.convertDpToPixels(5), 300));
		// Card clicks are handled here rather than by the caller's listener.
		itemLayout.setOnClickListener(this::onProductSelected);

		itemLayout.setLayoutParams(params);
		itemLayout.addView(createComplexPriceView(product, textColor));
		String highlightText = product.getHighlightText();
		if (!TextUtils.isEmpty(highlightText)) {
			itemLayout.addView(createHighLightView(highlightText, itemLayout));
		}
		itemLayout.addView(createNoteView(product));

		return itemLayout;
	}

	private View createHighLightView(String highlightText, RelativeLayout layout) {
		// Turns off clipping and doubles the item's top margin, so the label, pulled up by the
		// negative top margin set below, can sit over the card's top edge.
		layout.setClipChildren(false);
		((MarginLayoutParams) layout.getLayoutParams()).setMargins(edgeMarginPx / 2, edgeMarginPx * 2, edgeMarginPx / 2, edgeMarginPx);

		TextView highlightView = new TextView(getContext());
		highlightView.setLayoutParams(createParams(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL));
		highlightView.setBackgroundColor(appColor);
		highlightView.setPadding(Utils.convertDpToPixels(5), 0, Utils.convertDpToPixels(5), Utils.convertDpToPixels(2));
		highlightView.setTextColor(textColor);
		highlightView.setTypeface(primaryItalicFont.getTypeFace());
		highlightView.setTextSize(highlightFontSize);
		highlightView.setText(highlightText);
		highlightView.setLines(1);
		highlightView.setTag(TAG_HIGHLIGHT_VIEW);
		// Starts invisible; animateProduct fades it to full opacity when its card is selected.
		highlightView.setAlpha(0f);
		CODESViewUtils.setMarginTop(highlightView,-edgeMarginPx);
		return highlightView;
	}

	private View createSimplePriceView(@ColorInt int textColor, String defaultMessage) {
		TextView itemPriceText = new TextView(getContext());
		itemPriceText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		itemPriceText.setBackgroundColor(appColor);
		itemPriceText.setGravity(Gravity.CENTER);
		itemPriceText.setPadding(edgeMarginPx, edgeMarginPx, edgeMarginPx, edgeMarginPx);
		itemPriceText.setTextColor(textColor);
		Utils.applyFont(itemPriceText, primaryFont, this.textColor);
		itemPriceText.setText(defaultMessage);
		itemPriceText.setLines(1);
		CODESViewUtils.setMargins(itemPriceText, edgeMarginPx);
		return itemPriceText;
	}

	private View createComplexPriceView(Product product, @ColorInt int textColor) {
		LinearLayout priceLayout = new LinearLayout(getContext());

		// Price and terms stack vertically in the centre of the card.
		priceLayout.setLayoutParams(createParams(RelativeLayout.CENTER_IN_PARENT));
		priceLayout.setOrientation(VERTICAL);
		priceLayout.setGravity(Gravity.CENTER);

		TextView priceTextView = new TextView(getContext());
		priceTextView.setLayoutParams(createParams());

		priceTextView.setTextColor(textColor);
		priceTextView.setTypeface(primaryFont.getTypeFace());
		priceTextView.setTextSize(priceFontSize);
		priceTextView.setText(product.getPrice());
		priceTextView.setLines(1);

		TextView termsTextView = new TextView(getContext());
		termsTextView.setLayoutParams(createParams());
		termsTextView.setText(product.getTerm());
		termsTextView.setTypeface(primaryFont.getTypeFace());
		termsTextView.setTextSize(termsFontSize);
		termsTextView.setTextColor(textColor);
		termsTextView.setLines(1);
		priceLayout.addView(priceTextView);
		priceLayout.addView(termsTextView);
		CODESViewUtils.setMargins(priceLayout, edgeMarginPx);
		return priceLayout;
	}

	private View createNoteView(Product product) {
		TextView noteTextView = new TextView(getContext());
		noteTextView.setLayoutParams(createParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL));
		noteTextView.setLines(1);
		noteTextView.setEllipsize(TextUtils.TruncateAt.END);
		noteTextView.setText(product.getNote());
		noteTextView.setTypeface(errorFont.getTypeFace());
		// The note uses the product text colour at 40% opacity.
		noteTextView.setTextColor(Utils.adjustAlpha(productTextColor, 0.4f));
		// Auto-sizes the single line between 8 and the error font's size in steps of 2, where unit
		// 2 is TypedValue.COMPLEX_UNIT_SP.
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				noteTextView,
				8,
				errorFont.getSize(),
				2, 2);
		CODESViewUtils.setMargins(noteTextView, edgeMarginPx);
		return noteTextView;
	}

	private void onProductSelected(View v) {
		// Compares generated view ids, so only the clicked card is selected and every other card
		// is deselected. selectedIndex becomes the child position, which matches the product
		// position because cards are added in list order.
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			if (item == null) continue;
			boolean animate = item.getId() == v.getId();
			animateProduct(item, animate);
			if (animate) {
				selectedIndex = i;
			}
		}
	}

	private void animateProduct(View view, boolean animate) {
		// Returns early when the state is unchanged, so repeated clicks on the same card do not
		// restart its animation.
		if (animate == view.isSelected()) return;
		view.setSelected(animate);
		// Selected cards grow to 110% and deselected ones return to 100%, after a 100 ms delay and
		// over 200 ms.
		view.animate()
				.scaleX(animate ? 1.1f : 1)
				.scaleY(animate ? 1.1f : 1)
				.setStartDelay(100)
				.setInterpolator(new FastOutSlowInInterpolator())
				.setDuration(200)
				.start();

		View highlightView = view.findViewWithTag(TAG_HIGHLIGHT_VIEW);
		// Cards without highlight text have no tagged label, so only their scale changes.
		if (highlightView == null) return;
		highlightView.animate()
				.alpha(animate ? 1 : 0)
				.setStartDelay(100)
				.setDuration(200)
				.start();
	}

	/**
	 * Adds each given rule as a TRUE verb rule to wrap-content params; with no rules the view gets
	 * plain wrap-content params and sits at the top left.
	 */
	private RelativeLayout.LayoutParams createParams(int... rules) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int rule : rules) {
			params.addRule(rule, RelativeLayout.TRUE);
		}
		return params;
	}

	@Nullable
	public Product getSelectedProduct() {
		// Returns null when nothing is chosen or when the stored index is past the end of the
		// current list.
		if (selectedIndex != -1 && products.size() > selectedIndex) {
			return products.get(selectedIndex);
		} else {
			return null;
		}
	}
}
