package atp.android.lib.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import atp.android.lib.pager.ALViewPager.ALViewPagerKind;

/**
 * Pages for ALViewPager. The caller gives the page count and a view for each page. LOOP shows n
 * pages as n + 2: the first position repeats the last page and the last position the first page,
 * so that ALViewPager's jumps from the edges land on the same picture.
 */
public abstract class ALViewPagerAdapter extends PagerAdapter {

	private ALViewPagerKind _kind = ALViewPagerKind.NORMAL;

	/** The number of the caller's pages. */
	public abstract int getPageCount();

	/** A new view of the caller's page; a page may be asked for twice in LOOP. */
	public abstract View createPageView(ViewGroup container, int page);

	public void setKind(ALViewPagerKind kind) {
		_kind = kind;
	}

	/**
	 * The caller's page shown at position.
	 */
	private int getPage(int position) {
		if (_kind != ALViewPagerKind.LOOP) {
			return position;
		}
		int count = getPageCount();
		return (position + count - 1) % count;
	}

	@Override
	public int getCount() {
		int count = getPageCount();
		return (_kind == ALViewPagerKind.LOOP && count > 0) ? count + 2 : count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createPageView(container, getPage(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
