// Stand-in for a networked speaker on the LAN: the vendor's UPnP MediaRenderer (SSDP, description, SOAP
// actions, GENA LastChange events of AVTransport, RenderingControl and PlayQueue, via jUPnP) and its
// http://<ip>/httpapi.asp?command=... API on port 80, one speaker per process on its own loopback address.
// Usage: SpeakerStandIn 127.0.0.N [name] [uuid] [setup]; prints "READY <ip> <uuid>" once it answers. With "setup" it
// starts in Wi-Fi setup mode: on no network (netstat 0) until wlanConnectApEx joins it to one of its AP list.
package standin.speaker;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.internal.compat.java.beans.PropertyChangeListener;
import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import org.jupnp.model.Command;
import org.jupnp.model.Namespace;
import org.jupnp.model.ServiceManager;
import org.jupnp.model.action.ActionException;
import org.jupnp.model.action.ActionExecutor;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.IncomingDatagramMessage;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.model.meta.*;
import org.jupnp.model.state.StateVariableAccessor;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.model.types.*;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.DatagramProcessorImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.DatagramProcessor;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;

public class SpeakerStandIn {
    /** Per service: type, id, actions "Name in,in>out,out" (";"-separated; "/t" gives a UPnP type, default string). */
    static final String[][] SERVICES = {
            {"urn:schemas-upnp-org:service:AVTransport:1", "urn:upnp-org:serviceId:AVTransport",
                    "SetAVTransportURI CurrentURI,CurrentURIMetaData;Play Speed;Pause;Stop;Next;Previous;Seek Unit,Target;"
                            + "GetTransportInfo >CurrentTransportState,CurrentTransportStatus,CurrentSpeed;"
                            + "GetPositionInfo >Track/ui4,TrackDuration,TrackMetaData,TrackURI,RelTime,AbsTime,RelCount/i4,AbsCount/i4;"
                            + "GetMediaInfo >NrTracks/ui4,MediaDuration,CurrentURI,CurrentURIMetaData,NextURI,NextURIMetaData,PlayMedium,"
                            + "RecordMedium,WriteStatus,TrackSource;GetTransportSettings >PlayMode,RecQualityMode;"
                            + "GetDeviceCapabilities >PlayMedia,RecMedia,RecQualityModes;GetCurrentTransportActions >Actions;GetPlayType >PlayType;"
                            + "GetInfoEx >CurrentTransportState,TrackDuration,TrackMetaData,TrackURI,RelTime,LoopMode/i4,CurrentVolume/ui2,TimeStamp,"
                            + "SubNum/i4,CurrentChannel/i4,SlaveList,TrackSource,PlayMedium,InternetAccess/i4,BatteryFlag/i4,BatteryPercent/i4,"
                            + "VerUpdateFlag/i4;GetPDADeviceInfo >GetDeviceInfo,UUID,MacAddress;"
                            + "SetPDAClientCfg clientId,hostId,certificateCrt,privateKey,zentalia_account_info,zentaliaHostInfo"},
            {"urn:schemas-upnp-org:service:RenderingControl:1", "urn:upnp-org:serviceId:RenderingControl",
                    "GetVolume Channel>CurrentVolume/ui2;SetVolume Channel,DesiredVolume/ui2;GetMute Channel>CurrentMute/boolean;"
                            + "SetMute Channel,DesiredMute/boolean;GetControlDeviceInfo UDN>MultiType,SlaveMask,Status,SlaveList;"
                            + "MultiPlaySlaveMask SlaveMask/i4;SetChannel Channel/i4;GetChannel >CurrentChannel/i4;SetAlarmQueue EventDate;"
                            + "GetAlarmQueue Reserved>AlarmContext;DeleteAlarmQueue EventID"},
            {"urn:schemas-wiimu-com:service:PlayQueue:1", "urn:wiimu-com:serviceId:PlayQueue",
                    "BrowseQueue QueueName>QueueContext;CreateQueue QueueContext;ReplaceQueue QueueContext;BackUpQueue QueueContext;"
                            + "DeleteQueue QueueName;AppendTracksInQueue QueueContext;AppendTracksInQueueEx QueueContext,InsertBefore/i4,NumTracks/i4;"
                            + "RemoveTracksInQueue QueueName,StartIndex/i4,NumTracks/i4;PlayQueueWithIndex QueueName,Index/ui4;"
                            + "GetQueueIndex QueueName>CurrentIndex/i4;SetQueueLoopMode LoopMode/i4;GetQueueLoopMode >LoopMode/i4;"
                            + "SetQueuePolicy QueueContext;GetQueueOnline ServiceID,UserName,QueueContext,MaxItem/i4,Flag>QueueContext;"
                            + "SearchQueueOnline ServiceID,Keyword,Page/i4>QueueContext;SetQueueRecord ServiceID,Name,QueueContext;"
                            + "SetSongsRecord ServiceID,Name,PageIndex;UserRegister ServiceID,Name,UserName;"
                            + "GetUserLogin ServiceID,UserName,Password,Reserved,Token>UserInfo;GetUserLogout Token;"
                            + "GetUserFavorites ServiceID,Category,Token>QueueContext;GetUserInfo Token>UserInfo"}};
    static final String DESCRIPTION = "/description.xml";
    static InetAddress me;
    static NetworkInterface lo;

    public static void main(String[] a) throws Exception {
        if (!a[0].matches("127(\\.\\d{1,3}){3}")) throw new IllegalArgumentException("loopback address expected: " + a[0]);
        // android.* on the test classpath would make jUPnP think it runs on Android: hide it from jUPnP's check
        Thread.currentThread().setContextClassLoader(new ClassLoader(SpeakerStandIn.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                if (n.startsWith("android.")) throw new ClassNotFoundException(n);
                return super.loadClass(n, resolve);
            }
        });
        System.setProperty("slf4j.internal.verbosity", "ERROR");
        me = InetAddress.getByName(a[0]);
        lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
        String uuid = a.length > 2 ? a[2].replace("uuid:", "") : UUID.nameUUIDFromBytes(("speaker " + a[0]).getBytes(UTF_8)).toString();
        Speaker s = new Speaker(a[0], a.length > 1 ? a[1] : "Speaker " + a[0].substring(a[0].lastIndexOf('.') + 1), uuid);
        if (a.length > 3 && a[3].equals("setup")) {
            s.netstat = 0;
            s.essid = "";
        }

        UpnpService up = new UpnpServiceImpl(new LoopbackConfiguration());
        up.startup();
        List<Manager> managers = new ArrayList<>();
        LocalService<?>[] services = new LocalService<?>[SERVICES.length];
        for (int i = 0; i < services.length; i++) services[i] = service(s, i, managers);
        s.subs = () -> managers.stream().mapToInt(m -> m.subscribers.size()).sum();
        LocalDevice dev = new LocalDevice(new DeviceIdentity(new UDN(uuid)), new UDADeviceType("MediaRenderer", 1), s.details(), services) {
            @Override
            public DeviceDetails getDetails() {
                return s.details();
            }
        };
        s.reboot = () -> {
            managers.forEach(Manager::publish);
            up.getRegistry().removeDevice(dev);
            try {
                Thread.sleep(2000);
                up.getRegistry().addDevice(dev);
            } catch (Exception ignored) {
            }
        };
        up.getRegistry().addDevice(dev);

        HttpServer http = HttpServer.create(new InetSocketAddress(me, 80), 0);
        http.createContext("/httpapi.asp", ex -> {
            String q = ex.getRequestURI().getRawQuery(), body;
            try {
                body = s.http(URLDecoder.decode(q == null ? "" : q.replaceFirst("^command=", ""), UTF_8));
            } catch (RuntimeException e) {
                body = "Failed";
            }
            managers.forEach(Manager::publish);
            byte[] b = body.getBytes(UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        Runtime.getRuntime().addShutdownHook(new Thread(up::shutdown));
        System.out.println("READY " + a[0] + " " + uuid);
    }

    /** Builds service i of SERVICES, its actions running on the speaker, its LastChange evented by a Manager. */
    static LocalService<?> service(Speaker s, int i, List<Manager> managers) throws Exception {
        Map<String, StateVariable> vars = new HashMap<>();
        Map<Action, ActionExecutor> actions = new LinkedHashMap<>();
        for (String spec : SERVICES[i][2].split(";")) {
            String[] nameSig = spec.split(" ", 2), io = (nameSig.length > 1 ? nameSig[1] : "").split(">", -1);
            List<ActionArgument> args = new ArrayList<>();
            if (i < 2) args.add(arg("InstanceID/ui4", ActionArgument.Direction.IN, vars));
            for (int d = 0; d < io.length; d++)
                for (String n : io[d].split(",")) if (!n.isEmpty()) args.add(arg(n, d == 0 ? ActionArgument.Direction.IN : ActionArgument.Direction.OUT, vars));
            actions.put(new Action(nameSig[0], args.toArray(new ActionArgument[0])), inv -> run(s, inv, managers));
        }
        StateVariable lastChange = new StateVariable("LastChange", new StateVariableTypeDetails(Datatype.Builtin.STRING.getDatatype()),
                new StateVariableEventDetails(true));
        Map<StateVariable, StateVariableAccessor> all = new HashMap<>();
        vars.values().forEach(v -> all.put(v, null));
        all.put(lastChange, null);
        LocalService svc = new LocalService(ServiceType.valueOf(SERVICES[i][0]), ServiceId.valueOf(SERVICES[i][1]), actions, all, Set.of(), false);
        Manager m = new Manager(svc, lastChange, s, i);
        svc.setManager(m);
        managers.add(m);
        return svc;
    }

    static ActionArgument arg(String spec, ActionArgument.Direction d, Map<String, StateVariable> vars) {
        String[] p = spec.split("/");
        // Every argument is tied to one shared A_ARG_TYPE_<type> variable per datatype, such as
        // A_ARG_TYPE_ui4, with no allowed-value lists. This differs from the UPnP AV service
        // templates, which tie arguments to named variables such as AVTransportURI or
        // TransportState.
        String type = p.length > 1 ? p[1] : "string", var = "A_ARG_TYPE_" + type;
        vars.computeIfAbsent(type, t -> new StateVariable(var, new StateVariableTypeDetails(Datatype.Builtin.getByDescriptorName(t).getDatatype()),
                new StateVariableEventDetails(false)));
        return new ActionArgument(p[0], var, d);
    }

    static void run(Speaker s, ActionInvocation<LocalService> inv, List<Manager> managers) {
        Map<String, String> in = new HashMap<>();
        inv.getInputMap().forEach((k, v) -> in.put(k, v.getValue() == null ? "" : v.getValue().toString()));
        try {
            Object[] out = s.action(inv.getAction().getName(), in);
            ActionArgument<LocalService>[] names = inv.getAction().getOutputArguments();
            for (int i = 0; i < names.length; i++) inv.setOutput(names[i].getName(), String.valueOf(out[i]));
        } catch (ActionException e) {
            inv.setFailure(e);
        } catch (RuntimeException e) {
            inv.setFailure(new ActionException(ErrorCode.ACTION_FAILED, String.valueOf(e)));
        }
        managers.forEach(Manager::publish);
    }

    /** Events a service's LastChange to its GENA subscribers whenever the speaker's state behind it changes. */
    static final class Manager implements ServiceManager<Object> {
        final LocalService<Object> service;
        final StateVariable<?> lastChange;
        final Speaker speaker;
        final int index;
        final Set<PropertyChangeListener> subscribers = ConcurrentHashMap.newKeySet();
        String sent = "";
        final PropertyChangeSupport changes = new PropertyChangeSupport(this) {
            @Override
            public void addPropertyChangeListener(PropertyChangeListener l) {
                subscribers.add(l);
                super.addPropertyChangeListener(l);
            }

            @Override
            public void removePropertyChangeListener(PropertyChangeListener l) {
                subscribers.remove(l);
                super.removePropertyChangeListener(l);
            }
        };

        Manager(LocalService<Object> service, StateVariable<?> lastChange, Speaker speaker, int index) {
            this.service = service;
            this.lastChange = lastChange;
            this.speaker = speaker;
            this.index = index;
        }

        public LocalService<Object> getService() {
            return service;
        }

        public Object getImplementation() {
            return speaker;
        }

        public void execute(Command<Object> cmd) throws Exception {
            cmd.execute(this);
        }

        public PropertyChangeSupport getPropertyChangeSupport() {
            return changes;
        }

        public synchronized Collection<StateVariableValue> getCurrentState() {
            return List.of(new StateVariableValue(lastChange, sent = speaker.lastChange(index)));
        }

        synchronized void publish() {
            String now = speaker.lastChange(index);
            if (now.equals(sent)) return;
            sent = now;
            changes.firePropertyChange(EVENTED_STATE_VARIABLES, null, List.of(new StateVariableValue(lastChange, now)));
        }
    }

    /** jUPnP bound to the lo interface and this speaker's own 127.0.0.N, HTTP on port 59152, description at /description.xml. */
    static final class LoopbackConfiguration extends DefaultUpnpServiceConfiguration {
        LoopbackConfiguration() {
            super(59152);
        }

        @Override
        protected NetworkAddressFactory createNetworkAddressFactory(int streamPort, int multicastResponsePort) {
            return new NetworkAddressFactoryImpl(streamPort, multicastResponsePort) {
                @Override
                protected boolean isUsableNetworkInterface(NetworkInterface iface) {
                    return iface.equals(lo);
                }

                @Override
                protected List<InetAddress> getInetAddresses(NetworkInterface iface) {
                    return List.of(me);
                }

                @Override
                protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                    return address.equals(me);
                }
            };
        }

        @Override
        public DatagramIO createDatagramIO(NetworkAddressFactory factory) {
            return new DatagramIOImpl(new DatagramIOConfigurationImpl()) {
                @Override
                public synchronized void init(InetAddress bind, int port, Router router, DatagramProcessor processor) throws InitializationException {
                    super.init(bind, port, router, processor);
                    try {
                        socket.setNetworkInterface(lo);
                    } catch (IOException e) {
                        throw new InitializationException("multicast interface lo", e);
                    }
                }
            };
        }

        /** Takes only M-SEARCH requests from loopback: the speaker answers searches and is no control point. */
        @Override
        protected DatagramProcessor createDatagramProcessor() {
            return new DatagramProcessorImpl() {
                @Override
                public IncomingDatagramMessage read(InetAddress at, DatagramPacket packet) {
                    IncomingDatagramMessage msg = super.read(at, packet);
                    if (packet.getAddress().isLoopbackAddress() && msg.getOperation() instanceof UpnpRequest r
                            && r.getMethod() == UpnpRequest.Method.MSEARCH) return msg;
                    throw new org.jupnp.model.UnsupportedDataException("ignored datagram");
                }
            };
        }

        @Override
        protected Namespace createNamespace() {
            return new Namespace() {
                @Override
                public URI getDescriptorPath(Device device) {
                    return URI.create(DESCRIPTION);
                }

                @Override
                public String getDescriptorPathString(Device device) {
                    return DESCRIPTION;
                }
            };
        }
    }
}
