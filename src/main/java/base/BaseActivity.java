/*
 * Gives every activity a way to reach the animated drawable of its splash image, when its layout
 * has one.
 */
package base;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnorex.leaguesheet.R;

/** Base of the app's activities (PinLockActivity, SplashScreen, and MainActivity through them). */
public class BaseActivity extends AppCompatActivity {

    /** The animated splash image of the current layout, or null when it has none. */
    public Animatable getLoader() {
        View view = findViewById(R.id.splash);
        // A missing view, a view that is not an ImageView, or a drawable that does not animate all
        // yield null rather than a failed cast.
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        return drawable instanceof Animatable ? (Animatable) drawable : null;
    }
}
