// Stand-in for the chat server (live.videoclass.example:6790): speaks the app's own packets (MsgHeader and the structs in ui/domain).
package chat;

import com.veldelin.ui.domain.CClass;
import com.veldelin.ui.domain.ClassBasicInfoEx;
import com.veldelin.ui.domain.IMProtocol;
import com.veldelin.ui.domain.IM_Signin;
import com.veldelin.ui.domain.MsgHeader;
import com.veldelin.ui.domain.Msg_InfoEx;
import com.veldelin.ui.domain.UserBasicInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import struct.JavaStruct;

/**
 * Small TCP chat server: sign-in of the accounts in data/users.txt, classes (create, join, members,
 * quit, dissolve) and relay of text and voice messages to a class's members or to one person.
 */
public class ChatServer {

	public static final int PORT = 6790;

	/** One class: name, creator (its admin) and members in the order they joined. */
	static class ChatClass {
		final String name;
		final int creator;
		final Set<Integer> members = new LinkedHashSet<Integer>();

		ChatClass(String name, int creator) {
			this.name = name;
			this.creator = creator;
			members.add(creator);
		}
	}

	private final ServerSocket server = new ServerSocket();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/** Account ids that may sign in (data/users.txt). */
	private final Set<Integer> accounts = new LinkedHashSet<Integer>();
	/** Name and photo each account signed in with. */
	private final Map<Integer, String[]> profiles = new ConcurrentHashMap<Integer, String[]>();
	private final Map<Integer, Socket> online = new ConcurrentHashMap<Integer, Socket>();
	private final Map<Integer, ChatClass> classes = new ConcurrentHashMap<Integer, ChatClass>();
	private final AtomicInteger nextId = new AtomicInteger(10001);

	private ChatServer(File data) throws IOException {
		for (String line : Files.readAllLines(new File(data, "users.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				accounts.add(Integer.parseInt(line.split("\t")[2]));
			}
		}
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(System.getProperty("coursesite.bind", "127.0.0.1"), PORT));
	}

	/** Starts the server on port 6790 over the data directory (system property coursesite.data). */
	public static ChatServer start() throws IOException {
		final ChatServer s = new ChatServer(new File(System.getProperty("coursesite.data", "stubs/server/data")));
		s.executor.execute(new Runnable() {
			@Override
			public void run() {
				s.accept();
			}
		});
		return s;
	}

	public void stop() {
		try {
			server.close();
			for (Socket socket : online.values()) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		executor.shutdownNow();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				executor.execute(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the client's packets (header, then nPayloadLen bytes) until it goes away. */
	private void serve(Socket socket) {
		int user = 0;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				MsgHeader h = new MsgHeader();
				byte[] packet = IMProtocol.readPacket(in, h);
				if (h.nType == IMProtocol.SIGNIN) {
					user = signin(socket, packet);
					if (user == 0) {
						break;
					}
				} else if (user != 0) {
					handle(user, h, packet);
				}
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			if (user != 0) {
				online.remove(user, socket);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Signs the account in (0 when it is unknown) and answers with IM_Signin. */
	private int signin(Socket socket, byte[] packet) throws Exception {
		IM_Signin req = new IM_Signin();
		JavaStruct.unpack(req, packet);
		int id = req.basicInfo.mID_dwID;
		boolean ok = accounts.contains(id);
		IM_Signin ans = new IM_Signin();
		ans.header = IMProtocol.header(IMProtocol.SIGNIN, 9, ok ? IMProtocol.OK : IMProtocol.FAILED, 0, id);
		ans.basicInfo = req.basicInfo;
		send(socket, JavaStruct.pack(ans));
		if (!ok) {
			return 0;
		}
		int name = 33;
		profiles.put(id, new String[] { IMProtocol.text(packet, name),
				IMProtocol.text(packet, name + IMProtocol.textSize(packet, name)) });
		Socket old = online.put(id, socket);
		if (old != null && old != socket) {
			old.close();
		}
		return id;
	}

	private void handle(int user, MsgHeader h, byte[] packet) throws Exception {
		switch (h.nType) {
		case IMProtocol.CREATE_CLASS: {
			String name = IMProtocol.text(packet, 28).trim();
			if (name.length() == 0) {
				reply(user, h.nType, IMProtocol.FAILED, 0, null, null);
				break;
			}
			int id = nextId.getAndIncrement();
			ChatClass c = new ChatClass(name, user);
			classes.put(id, c);
			reply(user, h.nType, IMProtocol.OK, id, c, IMProtocol.text(name));
			break;
		}
		case IMProtocol.JOIN_CLASS: {
			int id = classId(packet);
			ChatClass c = classes.get(id);
			if (c == null) {
				reply(user, h.nType, IMProtocol.NO_CLASS, id, null, null);
			} else {
				c.members.add(user);
				reply(user, h.nType, IMProtocol.OK, id, c, IMProtocol.text(c.name));
			}
			break;
		}
		case IMProtocol.MEMBERS: {
			int id = classId(packet);
			ChatClass c = classes.get(id);
			if (c == null || !c.members.contains(user)) {
				reply(user, h.nType, IMProtocol.NO_CLASS, id, null, null);
				break;
			}
			ByteArrayOutputStream list = new ByteArrayOutputStream();
			for (int member : c.members) {
				UserBasicInfo info = new UserBasicInfo();
				info.mID_dwID = member;
				info.nRoletype = (byte) (member == c.creator ? 1 : 0);
				String[] profile = profiles.containsKey(member) ? profiles.get(member) : new String[] { member + "", "" };
				list.write(JavaStruct.pack(info));
				list.write(IMProtocol.text(profile[0]));
				list.write(IMProtocol.text(profile[1]));
			}
			reply(user, h.nType, IMProtocol.OK, id, c, list.toByteArray());
			break;
		}
		case IMProtocol.CHAT_TEXT:
		case IMProtocol.CHAT_VOICE:
			if (h.srcdwID != user) {
				break;
			}
			if (h.nSubtype == IMProtocol.TO_CLASS) {
				ChatClass c = classes.get(h.dstdwID);
				if (c != null && c.members.contains(user)) {
					for (int member : c.members) {
						if (member != user) {
							relay(member, packet);
						}
					}
				}
			} else {
				relay(h.dstdwID, packet);
			}
			break;
		case IMProtocol.QUIT_CLASS: {
			int id = classId(packet);
			ChatClass c = classes.get(id);
			if (c != null && c.members.remove(user)) {
				reply(user, h.nType, IMProtocol.OK, id, c, null);
			} else {
				reply(user, h.nType, IMProtocol.NO_CLASS, id, null, null);
			}
			break;
		}
		case IMProtocol.DISSOLVE_CLASS: {
			int id = classId(packet);
			ChatClass c = classes.get(id);
			if (c == null) {
				reply(user, h.nType, IMProtocol.NO_CLASS, id, null, null);
			} else if (c.creator != user) {
				reply(user, h.nType, IMProtocol.NOT_ADMIN, id, c, null);
			} else {
				classes.remove(id);
				for (int member : c.members) {
					reply(member, h.nType, IMProtocol.OK, id, c, null);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	private static int classId(byte[] packet) throws Exception {
		CClass req = new CClass();
		JavaStruct.unpack(req, packet);
		return req.basInfo.dwID;
	}

	/** Sends Msg_InfoEx about the class (and the extra bytes) to an account that is online. */
	private void reply(int to, short type, short result, int classId, ChatClass c, byte[] extra) throws Exception {
		Msg_InfoEx ans = new Msg_InfoEx();
		ans.basInfo = new ClassBasicInfoEx();
		ans.basInfo.dwID = classId;
		if (c != null) {
			ans.basInfo.nCreator = c.creator;
			ans.basInfo.nTotalNum = c.members.size();
			for (int member : c.members) {
				ans.basInfo.nOnlineNum += online.containsKey(member) ? 1 : 0;
			}
		}
		int extraLen = extra == null ? 0 : extra.length;
		ans.header = IMProtocol.header(type, 16 + extraLen, result, 0, to);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(JavaStruct.pack(ans));
		if (extra != null) {
			out.write(extra);
		}
		relay(to, out.toByteArray());
	}

	private void relay(int to, byte[] packet) {
		Socket socket = online.get(to);
		if (socket != null) {
			send(socket, packet);
		}
	}

	private static void send(Socket socket, byte[] packet) {
		try {
			synchronized (socket) {
				OutputStream out = socket.getOutputStream();
				out.write(packet);
				out.flush();
			}
		} catch (IOException e) {
			// gone; its reader cleans up
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("chat stand-in on " + System.getProperty("coursesite.bind", "127.0.0.1") + ":" + PORT);
	}
}
