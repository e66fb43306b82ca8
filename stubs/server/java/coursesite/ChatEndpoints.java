// Stand-in for the course site's chat voice storage (www.coursehub.example): upload of recorded voice messages.
package coursesite;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/** Voice messages: chatVoice.do?action=upload stores the posted file and answers its URL; /chatvoice/ serves it. */
class ChatEndpoints {

	private final File dir;

	private ChatEndpoints(File dir) {
		this.dir = dir;
	}

	static void register(CourseSiteServer s) {
		try {
			final ChatEndpoints c = new ChatEndpoints(Files.createTempDirectory("chatvoice").toFile());
			s.put("/chatVoice.do?action=upload", c::upload);
			s.put("/chatvoice/", c::file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the request body under a new name and answers {"url":...}. */
	private void upload(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			CourseSiteServer.send(ex, 405, "text/plain", "POST only");
			return;
		}
		String name = UUID.randomUUID() + ".amr";
		Files.copy(ex.getRequestBody(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON,
				"{\"url\":" + CourseSiteServer.q("http://www.coursehub.example/chatvoice/" + name) + "}");
	}

	private void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File f = new File(dir, path.substring(path.lastIndexOf('/') + 1));
		if (!f.isFile()) {
			CourseSiteServer.send(ex, 404, "text/plain", "no such file");
			return;
		}
		CourseSiteServer.serveFile(ex, f);
	}
}
