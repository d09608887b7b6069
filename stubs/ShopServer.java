/*
 * Stand-in for the shop's server, which is not part of this project: a small working replacement
 * written from what the app sends and expects. Start it as
 *   java stubs/ShopServer.java <folder> <data port> <upload port>
 * (port 0 picks a free one); the tests start it in-process through start() and stop().
 *
 * Data port (HTTP):
 *   GET  /SYSWX.db                                   the folder's SYSWX.db (404 when missing)
 *   GET  /kccountpage.asp?action=UpdateGoodKCCount   the stock table built from <folder>/kccount.csv
 *                                                    (lines "goods number,count"); "error" when it
 *                                                    can't be read
 *   POST /uploadimage.asp?filename=NAME              stores the body as <folder>/upload/NAME
 * Upload port (TCP): @11*|name -> @12*|, @13*|chunk -> @18*| (chunk appended to
 * <folder>/upload/name), @14*| ends the file.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class ShopServer {
	private final File folder;
	private final File uploads;
	private HttpServer http;
	private ServerSocket upload;
	private Thread acceptor;

	public ShopServer(File folder) {
		this.folder = folder;
		this.uploads = new File(folder, "upload");
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = new ShopServer(new File(args[0]));
		server.start(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		System.out.println("data port " + server.dataPort() + ", upload port " + server.uploadPort());
	}

	public void start(int dataPort, int uploadPort) throws IOException {
		uploads.mkdirs();
		http = HttpServer.create(new InetSocketAddress(dataPort), 0);
		http.createContext("/", this::handle);
		http.start();
		upload = new ServerSocket(uploadPort);
		acceptor = new Thread(() -> {
			while (!upload.isClosed()) {
				try {
					Socket client = upload.accept();
					new Thread(() -> receive(client)).start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int dataPort() {
		return http.getAddress().getPort();
	}

	public int uploadPort() {
		return upload.getLocalPort();
	}

	public void stop() throws IOException, InterruptedException {
		http.stop(0);
		upload.close();
		acceptor.join(); // the port stays open until accept() has returned
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		File db = new File(folder, "SYSWX.db");
		if (ex.getRequestMethod().equals("GET") && path.equals("/SYSWX.db") && db.isFile()) {
			reply(ex, 200, Files.readAllBytes(db.toPath()), "application/octet-stream");
		} else if (ex.getRequestMethod().equals("GET") && path.equals("/kccountpage.asp")
				&& "action=UpdateGoodKCCount".equals(query)) {
			reply(ex, 200, stockPage().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
		} else if (ex.getRequestMethod().equals("POST") && path.equals("/uploadimage.asp")
				&& query != null && query.startsWith("filename=")) {
			String name = new File(URLDecoder.decode(query.substring(9), StandardCharsets.UTF_8)).getName();
			byte[] body = ex.getRequestBody().readAllBytes();
			Files.write(new File(uploads, name).toPath(), body);
			reply(ex, 200, ("上传成功：" + name + "，" + body.length + "字节\r\n").getBytes(StandardCharsets.UTF_8),
					"text/plain; charset=utf-8");
		} else {
			reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private String stockPage() {
		List<String> lines;
		try {
			lines = Files.readAllLines(new File(folder, "kccount.csv").toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "error";
		}
		StringBuilder page = new StringBuilder("<HTML><BODY><TABLE>\r\n<TR><TH>货号</TH><TH>库存</TH></TR>\r\n");
		for (String line : lines) {
			String[] cols = line.split(",");
			if (cols.length == 2) {
				page.append("<TR><TD>").append(cols[0].trim()).append("</TD><TD>").append(cols[1].trim())
						.append("</TD></TR>\r\n");
			}
		}
		return page.append("</TABLE></BODY></HTML>").toString();
	}

	private static void reply(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// One upload per connection; each message arrives in one piece, as the client waits for the
	// answer before it sends the next.
	private void receive(Socket client) {
		try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
			byte[] buf = new byte[8192];
			FileOutputStream file = null;
			int n;
			while ((n = in.read(buf)) > 0) {
				String head = new String(buf, 0, Math.min(n, 5), StandardCharsets.US_ASCII);
				if (head.equals("@11*|")) {
					String name = new String(buf, 5, n - 5, StandardCharsets.UTF_8).trim();
					file = new FileOutputStream(new File(uploads, new File(name).getName()));
					answer(out, "@12*|");
				} else if (head.equals("@13*|") && file != null) {
					file.write(buf, 5, n - 5);
					answer(out, "@18*|");
				} else if (head.equals("@14*|") && file != null) {
					file.close();
					file = null;
				}
			}
			if (file != null) {
				file.close();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void answer(OutputStream out, String code) throws IOException {
		out.write(code.getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}
}
