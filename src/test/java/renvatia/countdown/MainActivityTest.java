package renvatia.countdown;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void startLaysOutTheBoardWithTheSavedScore() {
		RuntimeEnvironment.getApplication().getSharedPreferences("A_SCORE", Context.MODE_PRIVATE).edit()
				.putInt("KEY_A_SCORE", 47).commit();
		Board.start();
		// the 1280x720 window shows the 1280x720 base at scale 1
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) MainActivity.viewATen.getLayoutParams();
		assertEquals(126, lp.leftMargin);
		assertEquals(210, lp.topMargin);
		assertEquals(180, MainActivity.viewATen.getWidth());
		assertEquals(395, MainActivity.viewATen.getHeight());
		assertEquals(4, Board.digit(MainActivity.viewATen, R.drawable.white0_9));
		assertEquals(7, Board.digit(MainActivity.viewAOne, R.drawable.white0_9));
	}
}
