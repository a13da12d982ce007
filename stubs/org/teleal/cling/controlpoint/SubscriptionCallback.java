// Stand-in for the stock org.teleal.cling.controlpoint.SubscriptionCallback (UPnP library 1.x, not served): run()
// subscribes with jUPnP's SubscriptionCallback (GENA over jUPnP's HTTP server) and reports its events here.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

public abstract class SubscriptionCallback implements Runnable {
    protected final Service service;
    protected final int requestedDurationSeconds;
    private ControlPoint controlPoint;
    private volatile org.jupnp.controlpoint.SubscriptionCallback jupnp;
    private GENASubscription subscription;

    protected SubscriptionCallback(Service service) {
        this(service, 1800);
    }

    protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
        this.service = service;
        this.requestedDurationSeconds = requestedDurationSeconds;
    }

    public synchronized void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    private synchronized ControlPoint getControlPoint() {
        return controlPoint;
    }

    private synchronized GENASubscription view(org.jupnp.model.gena.GENASubscription<?> s) {
        if (s != null && (subscription == null || subscription.jupnp != s)) subscription = new GENASubscription(s);
        return s == null ? null : subscription;
    }

    @Override
    public void run() {
        org.jupnp.controlpoint.SubscriptionCallback j = new org.jupnp.controlpoint.SubscriptionCallback(service.jupnp,
                requestedDurationSeconds) {
            @Override
            protected void failed(org.jupnp.model.gena.GENASubscription s, org.jupnp.model.message.UpnpResponse r,
                    Exception e, String defaultMsg) {
                SubscriptionCallback.this.failed(view(s), UpnpResponse.wrap(r), e, defaultMsg);
            }

            @Override
            protected void established(org.jupnp.model.gena.GENASubscription s) {
                SubscriptionCallback.this.established(view(s));
            }

            @Override
            protected void ended(org.jupnp.model.gena.GENASubscription s, org.jupnp.model.gena.CancelReason reason,
                    org.jupnp.model.message.UpnpResponse r) {
                SubscriptionCallback.this.ended(view(s), reason == null ? null : CancelReason.valueOf(reason.name()),
                        UpnpResponse.wrap(r));
            }

            @Override
            protected void eventReceived(org.jupnp.model.gena.GENASubscription s) {
                SubscriptionCallback.this.eventReceived(view(s));
            }

            @Override
            protected void eventsMissed(org.jupnp.model.gena.GENASubscription s, int numberOfMissedEvents) {
                SubscriptionCallback.this.eventsMissed(view(s), numberOfMissedEvents);
            }
        };
        // Without a control point this throws NullPointerException, where the library throws
        // IllegalStateException; ControlPoint.execute sets one before running.
        j.setControlPoint(getControlPoint().jupnp);
        jupnp = j;
        j.run();
    }

    /** Unsubscribes; ended() follows. */
    public void end() {
        org.jupnp.controlpoint.SubscriptionCallback j = jupnp;
        if (j != null) j.end();
    }

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
            String defaultMsg);

    protected abstract void established(GENASubscription subscription);

    protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

    protected abstract void eventReceived(GENASubscription subscription);

    protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);
}
