package unnamed;

import com.jalrorel.sdk.android.ix;
import com.jalrorel.sdk.android.jc;

/**
 * Every callback is empty, so this display ignores all four events.
 */
public class Display extends ix {

	@Override
	protected void f() {
		
	}

	@Override
	protected void a(jc arg0) {
		
	}

	@Override
	protected void a(int arg0, int arg1) {
		
	}

	@Override
	protected void e() {
		
	}

}
