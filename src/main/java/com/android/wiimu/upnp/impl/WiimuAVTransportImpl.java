package com.android.wiimu.upnp.impl;

import com.android.wiimu.model.pda.LWAAccountParam;
import com.android.wiimu.model.pda.WiimuIOTAccountParam;
import com.android.wiimu.model.pda.WiimuPDADeviceParam;
import com.android.wiimu.upnp.IWiimuAVTransport;
import com.android.wiimu.upnp.IWiimuActionCallback;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.SetPDADeviceInfo;

/**
 * AVTransport actions of instance 0, the standard ones and the vendor's (GetInfoEx, GetPDADeviceInfo,
 * SetPDAClientCfg, GetPlayType, ...), sent through WiimuUpnpActionCaller. icb gets the invocation's
 * output map, or the failure; a device whose AVTransport lacks the action fails with
 * makeNoActionException (thrown by the methods that declare it). As in WiimuRenderingControlImpl, a
 * null device or one without AVTransport returns silently.
 */
public class WiimuAVTransportImpl implements IWiimuAVTransport {

	private static final String SERVICE = WiimuServiceScanner.AVTransport;

	@Override
	public void setAVTransportURI(String uri, String metaData, Device device, IWiimuActionCallback icb) {
		call(device, "SetAVTransportURI", icb, "CurrentURI", uri, "CurrentURIMetaData", metaData);
	}

	@Override
	public void getTransportSettings(Device device, IWiimuActionCallback icb) {
		call(device, "GetTransportSettings", icb);
	}

	@Override
	public void play(Device device, IWiimuActionCallback icb) {
		call(device, "Play", icb, "Speed", "1");
	}

	@Override
	public void getTransportInfo(Device device, IWiimuActionCallback icb) {
		call(device, "GetTransportInfo", icb);
	}

	@Override
	public void getMediaInfo(Device device, IWiimuActionCallback icb) {
		call(device, "GetMediaInfo", icb);
	}

	@Override
	public void getPositionInfo(Device device, IWiimuActionCallback icb) {
		call(device, "GetPositionInfo", icb);
	}

	@Override
	public void getInfoEx(Device device, IWiimuActionCallback icb) {
		call(device, "GetInfoEx", icb);
	}

	@Override
	public void getPDADeviceInfo(Device device, IWiimuActionCallback icb) {
		call(device, "GetPDADeviceInfo", icb);
	}

	@Override
	public void next(Device device, IWiimuActionCallback icb) {
		call(device, "Next", icb);
	}

	@Override
	public void previous(Device device, IWiimuActionCallback icb) {
		call(device, "Previous", icb);
	}

	@Override
	public void stop(Device device, IWiimuActionCallback icb) {
		call(device, "Stop", icb);
	}

	@Override
	public void pause(Device device, IWiimuActionCallback icb) {
		call(device, "Pause", icb);
	}

	/** position in seconds into the track, sent as REL_TIME "H:MM:SS". */
	@Override
	public void seek(int position, Device device, IWiimuActionCallback icb) {
		String target = String.format("%d:%02d:%02d", position / 3600, position / 60 % 60, position % 60);
		call(device, "Seek", icb, "Unit", "REL_TIME", "Target", target);
	}

	@Override
	public void getPlayType(Device device, IWiimuActionCallback icb) throws WiimuActionFailureException {
		callOrThrow(device, "GetPlayType", icb);
	}

	@Override
	public void getDeviceCapabilities(Device device, IWiimuActionCallback icb) throws WiimuActionFailureException {
		callOrThrow(device, "GetDeviceCapabilities", icb);
	}

	@Override
	public void getCurrentTranportActions(Device device, IWiimuActionCallback icb)
			throws WiimuActionFailureException {
		callOrThrow(device, "GetCurrentTransportActions", icb);
	}

	@Override
	public void setPDAClientCfg(Device device, LWAAccountParam param, final IWiimuActionCallback icb) {
		Service service = service(device);
		if (service != null && has(service, "SetPDAClientCfg", icb))
			WiimuUpnpActionCaller.execute(new SetPDADeviceInfo(service, param) {
				@Override
				public void success(ActionInvocation inv) {
					ok(icb, inv);
				}

				@Override
				public void failure(ActionInvocation inv, UpnpResponse r, String msg) {
					ko(icb, inv, r, msg);
				}
			});
	}

	/**
	 * The cloud's device registration reply (deviceResigerResponse, a WiimuPDADeviceParam) gives the
	 * client id, endpoint, certificate and key; the user's name and tokens go as the account info.
	 */
	@Override
	public void setPDAClientCfg(Device device, WiimuIOTAccountParam param, IWiimuActionCallback icb) {
		WiimuPDADeviceParam reply = new Gson().fromJson(param.getDeviceResigerResponse(), WiimuPDADeviceParam.class);
		WiimuPDADeviceParam.ResultBean r = reply == null ? null : reply.getResult();
		if (r == null) {
			if (icb != null)
				icb.failure(WiimuActionFailureException.makeActionException("No device registration in " + param));
			return;
		}
		Map<String, String> account = new LinkedHashMap<String, String>();
		account.put("userName", param.getUserName());
		account.put("accessToken", param.getAccessToken());
		account.put("refreshToken", param.getRefreshToken());
		setPDAClientCfg(device, r.getDeviceUid(), r.getClientRestEndpoint(), r.getCertificatePem(), r.getPrivateKey(),
				new JSONObject(account).toString(), icb);
	}

	/** The five strings in the order of SetPDAClientCfg: clientId, hostId, certificateCrt, privateKey, account info. */
	@Override
	public void setPDAClientCfg(Device device, String clientId, String hostId, String certificateCrt,
			String privateKey, String accountInfo, final IWiimuActionCallback icb) {
		Service service = service(device);
		if (service != null && has(service, "SetPDAClientCfg", icb))
			WiimuUpnpActionCaller.execute(new SetPDADeviceInfo(service, clientId, hostId, certificateCrt, privateKey,
					accountInfo) {
				@Override
				public void success(ActionInvocation inv) {
					ok(icb, inv);
				}

				@Override
				public void failure(ActionInvocation inv, UpnpResponse r, String msg) {
					ko(icb, inv, r, msg);
				}
			});
	}

	private static Service service(Device device) {
		return device == null ? null : WiimuServiceScanner.findAVTranportService(device);
	}

	/** True if the service has the action; otherwise icb hears makeNoActionException. */
	private static boolean has(Service service, String action, IWiimuActionCallback icb) {
		if (service.getAction(action) != null)
			return true;
		if (icb != null)
			icb.failure(WiimuActionFailureException.makeNoActionException(action, service.jupnp.getServiceType().getType()));
		return false;
	}

	private static void callOrThrow(Device device, String action, IWiimuActionCallback icb)
			throws WiimuActionFailureException {
		Service service = service(device);
		if (service != null && service.getAction(action) == null)
			throw WiimuActionFailureException.makeNoActionException(action, SERVICE);
		call(device, action, icb);
	}

	private static void call(Device device, String action, IWiimuActionCallback icb, Object... inputs) {
		Object[] all = new Object[inputs.length + 2];
		all[0] = "InstanceID";
		all[1] = 0;
		System.arraycopy(inputs, 0, all, 2, inputs.length);
		send(service(device), action, icb, all);
	}

	/** Sends action of service (if any) with the given input name/value pairs (also used by WiimuPlayQueueImpl). */
	static void send(Service service, String action, IWiimuActionCallback icb, Object... inputs) {
		if (service == null || !has(service, action, icb))
			return;
		ActionInvocation invocation = new ActionInvocation(service.getAction(action));
		for (int i = 0; i < inputs.length; i += 2)
			invocation.setInput((String) inputs[i], inputs[i + 1]);
		WiimuUpnpActionCaller.execute(forward(invocation, icb));
	}

	private static ActionCallback forward(ActionInvocation invocation, final IWiimuActionCallback icb) {
		return new ActionCallback(invocation) {
			@Override
			public void success(ActionInvocation inv) {
				ok(icb, inv);
			}

			@Override
			public void failure(ActionInvocation inv, UpnpResponse r, String msg) {
				ko(icb, inv, r, msg);
			}
		};
	}

	/** Hands the output map to icb (also used by WiimuPlayQueueImpl). */
	static void ok(IWiimuActionCallback icb, ActionInvocation inv) {
		if (icb != null)
			icb.success(inv.getOutputMap());
	}

	static void ko(IWiimuActionCallback icb, ActionInvocation inv, UpnpResponse r, String msg) {
		if (icb != null)
			icb.failure(WiimuActionFailureException.makeActionException(inv, r, msg));
	}
}
