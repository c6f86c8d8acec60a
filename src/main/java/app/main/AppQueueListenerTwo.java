package app.main;

import com.valsarex.managerapk.App;

import e.a.b.q;

public final class AppQueueListenerTwo implements q.a {
    public final App app;
    public AppQueueListenerTwo(App app) {
        this.app = app;
    }
}
