/*
 * A base activity that reports each lifecycle callback to two observers kept side by side. One is
 * a BehaviorSubject of ActivityEvent, which bindUntilEvent uses to end Rx streams at a chosen
 * event. The other is the LifecycleRegistry returned by getLifecycle. Start-side callbacks emit
 * after calling super and stop-side callbacks emit before it, so bound streams end while the
 * activity is still in its earlier state.
 */
package dkc.video.hdbox.ui.rx;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.ActivityEvent;

public abstract class RxAppCompatActivity extends AppCompatActivity implements LifecycleOwner {

    /**
     * Created on first use in getLifecycle. Because the field has no initializer, it is not reset
     * to null if getLifecycle runs during superclass construction, before this class's field
     * initializers.
     */
    private LifecycleRegistry lifecycleRegistry;

    /**
     * A BehaviorSubject replays its latest event to each new subscriber, so a transformer bound
     * mid-lifecycle still starts from the current state.
     */
    private final io.reactivex.subjects.BehaviorSubject<ActivityEvent> lifecycleSubject = io.reactivex.subjects.BehaviorSubject.create();

    @Override
    public Lifecycle getLifecycle() {
        if (lifecycleRegistry == null)
            lifecycleRegistry = new LifecycleRegistry(this);
        return lifecycleRegistry;
    }

    /**
     * The returned transformer ends the upstream once the subject emits the given event. For
     * example, bindUntilEvent(ActivityEvent.PAUSE) stops a stream at the next onPause.
     */
    public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        Lifecycle lifecycle = getLifecycle();
        // Only a LifecycleRegistry can be driven by hand. If a subclass overrides getLifecycle
        // with another Lifecycle, this step is skipped.
        if (lifecycle instanceof LifecycleRegistry)
            ((LifecycleRegistry) lifecycle).handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        Lifecycle lifecycle = getLifecycle();
        if (lifecycle instanceof LifecycleRegistry)
            ((LifecycleRegistry) lifecycle).handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        Lifecycle lifecycle = getLifecycle();
        if (lifecycle instanceof LifecycleRegistry)
            ((LifecycleRegistry) lifecycle).handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
        Lifecycle lifecycle = getLifecycle();
        if (lifecycle instanceof LifecycleRegistry)
            ((LifecycleRegistry) lifecycle).handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
        Lifecycle lifecycle = getLifecycle();
        if (lifecycle instanceof LifecycleRegistry)
            ((LifecycleRegistry) lifecycle).handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        Lifecycle lifecycle = getLifecycle();
        if (lifecycle instanceof LifecycleRegistry)
            ((LifecycleRegistry) lifecycle).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();

    }
}
