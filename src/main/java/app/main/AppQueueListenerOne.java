package app.main;

import com.valsarex.managerapk.App;

import e.a.b.q;

public final class AppQueueListenerOne implements q.b {
    public final App app;

    public AppQueueListenerOne(App app) {
        this.app = app;
    }
}
