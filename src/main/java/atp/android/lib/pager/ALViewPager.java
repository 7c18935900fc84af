/*
 * Wraps ViewPager so that setCurrentItem silently drops indices outside the adapter's range, and
 * so that the kind set with setKind is handed to an ALViewPagerAdapter when it is attached. A
 * private page-change listener records each selected page. On the next scroll-state change it
 * clears that record, and in LOOP mode it uses the supplied Handler to jump without animation
 * after 200 ms: from the first page to count-2, or from the last page to 1. setKind must come
 * before setAdapter, and setHandler must be called, for the loop jump to happen.
 */
package atp.android.lib.pager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import atp.android.lib.source.ALGlobal;

@SuppressWarnings("deprecation")
public class ALViewPager extends ViewPager {

	public enum ALViewPagerKind {
		/**
		 * 通常のPagerKind
		 */
		NORMAL,
		/**
		 * ループするタイプ<br>
		 *
		 * ex)<br>
		 * 先頭ページを選択した場合 => 後ろから2番目のページに切り替え<br>
		 * 最後のページを選択した場合 => 2番目のページに切り替え<br>
		 *
		 */
		LOOP
	}

	/**
	 * Read when an adapter is attached and at every scroll-state change that follows a selection.
	 */
	private ALViewPagerKind _kind;
	private Handler _handler;
	/**
	 * -1 means no selection is pending; it is set by onPageSelected and cleared at the next
	 * scroll-state change, so the loop check runs once per selection.
	 */
	private int _nextNumber;

	public ALViewPager(Context context) {
		super(context);
		init();
	}

	public ALViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 選択したいページの種別を設定する
	 *
	 * @param kind
	 *            : ALViewPagerKindの種別
	 */
	public void setKind(ALViewPagerKind kind) {
		_kind = kind;
	}

	/**
	 * LOOPタイプのページ切り替えに使うHandlerを設定する
	 *
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		_handler = handler;
	}

	private void init() {
		// _listener is a field initializer, which runs after super() and before this constructor
		// body, so it is already set here.
		setOnPageChangeListener(_listener);
		_kind = ALViewPagerKind.NORMAL;
		_nextNumber = -1;
		_handler = null;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// getAdapter() is used without a null check, so an adapter must be attached before this is
		// called.
		int count = getAdapter().getCount();
		if (item < 0 || item >= count) {
			return;
		}

		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		int count = getAdapter().getCount();
		if (item < 0 || item >= count) {
			return;
		}

		super.setCurrentItem(item);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// The kind is passed only here, so a setKind call made after setAdapter never reaches the
		// adapter.
		if (adapter instanceof ALViewPagerAdapter) {
			((ALViewPagerAdapter) adapter).setKind(_kind);
		}

		super.setAdapter(adapter);
	}

	private OnPageChangeListener _listener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			ALGlobal.log(position);
			_nextNumber = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			ALGlobal.log(position + ":" + positionOffset + ":" + positionOffsetPixels);

			// Zero offset and zero pixels mean the pager has settled on a page, so touch input is
			// enabled again.
			if (positionOffset == 0f && positionOffsetPixels == 0) {
				// スクロール停止時
				setEnabled(true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Only the first state change after a selection runs the loop check, because the
			// marker is reset right away.
			if (_nextNumber != -1) {
				_nextNumber = -1;
				int cur = getCurrentItem();

				if (_kind == ALViewPagerKind.LOOP) {
					/**
					 * LOOPタイプで先頭ページを選択した場合、後ろから2番目のページに切り替える。
					 * 最後のページの場合は2番目のページに切り替える
					 */
					if (cur == 0) {
						if (_handler != null) {
							// Example with 5 pages (0..4): landing on 0 jumps to 3 and landing on
							// 4 jumps to 1, after 200 ms and only if a Handler was set. The call
							// goes through the range-checked setCurrentItem above.
							_handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									setCurrentItem(getAdapter().getCount() - 2,
											false);
								}
							}, 200);
						}
					} else if (cur == getAdapter().getCount() - 1) {
						if (_handler != null) {
							_handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									setCurrentItem(1, false);
								}
							}, 200);
						}
					}
				}
			}
		}
	};

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

	}
}
