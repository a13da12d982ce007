/*
 * Builds a SetPDAClientCfg action invocation for a UPnP service and fills in its arguments:
 * instance ID, client ID, host ID, certificate, private key, account info and host info. The two
 * shorter public constructors delegate to the eight-argument one, which creates the invocation and
 * sets every input. Instance ID is fixed at 0 in both shortcuts. The success callback does
 * nothing, so callers that need a result must override it in their subclass.
 */
package org.teleal.cling.support.avtransport.callback;

import com.android.wiimu.model.pda.LWAAccountParam;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetPDADeviceInfo extends ActionCallback {

    protected SetPDADeviceInfo(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    protected SetPDADeviceInfo(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public SetPDADeviceInfo(Service service, LWAAccountParam lwaAccountParam) {
        // Maps the account parameters onto the positional arguments: getEndPoint becomes hostId,
        // getZentalia_account_info becomes lwaInfo, and getZentaliaHostInfo becomes
        // zentaliaHostInfo.
        this(service, new UnsignedIntegerFourBytes(0), lwaAccountParam.getClientId(),
                lwaAccountParam.getEndPoint(), lwaAccountParam.getCertificateCrt(), lwaAccountParam.getPrivateKey(), lwaAccountParam.getZentalia_account_info(), lwaAccountParam.getZentaliaHostInfo());
    }

    public SetPDADeviceInfo(Service service, String clientId, String hostId, String certificateCrt, String privateKey, String lwaInfo) {
        // Passes an empty zentaliaHostInfo so that input is still set on the invocation.
        this(service, new UnsignedIntegerFourBytes(0), clientId, hostId, certificateCrt, privateKey, lwaInfo, "");
    }

    public SetPDADeviceInfo(Service service, UnsignedIntegerFourBytes instanceId, String clientId, String hostId, String certificateCrt, String privateKey, String lwaInfo, String zentaliaHostInfo) {
        // The invocation has to exist before any setInput call, because each of those calls goes
        // through getActionInvocation().
        super(new ActionInvocation(service.getAction("SetPDAClientCfg")));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("clientId", clientId);
        getActionInvocation().setInput("hostId", hostId);
        getActionInvocation().setInput("certificateCrt", certificateCrt);
        getActionInvocation().setInput("privateKey", privateKey);
        // lwaInfo is sent under the argument name zentalia_account_info.
        getActionInvocation().setInput("zentalia_account_info", lwaInfo);
        getActionInvocation().setInput("zentaliaHostInfo",zentaliaHostInfo);
    }

    @Override
    public void success(ActionInvocation actionInvocation) {

    }
}
