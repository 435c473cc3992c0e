/*
 * Stand-in for the Wi-Fi camera device that iMVR.com.VideoView connects to: a TCP server on
 * 127.0.0.1 that reads the viewer's 12-byte request ("_o", 0, the video type, "REQUEST", 0),
 * sends an H.264 Annex-B clip NAL by NAL at 10 a second, as a camera streams, then closes the
 * connection.
 *
 * By hand: java stubs/device/CameraDevice.java [port] [clip]   (from the project folder; defaults
 * 40003 and stubs/device/clip.h264)
 */
package device;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class CameraDevice implements Runnable {

	private final ServerSocket server;
	private final byte[] clip;

	public CameraDevice(int port, File clip) throws IOException {
		this.clip = Files.readAllBytes(clip.toPath());
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
	}

	/** Serves on a background thread until close. */
	public CameraDevice start() {
		Thread thread = new Thread(this, "camera-device");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				byte[] request = new byte[12];
				new DataInputStream(socket.getInputStream()).readFully(request);
				if (request[0] == '_' && request[1] == 'o'
						&& new String(request, 4, 7, "US-ASCII").equals("REQUEST")) {
					OutputStream out = socket.getOutputStream();
					int start = 0;
					for (int i = 1; i <= clip.length; i++) {
						if (i == clip.length || (i + 3 < clip.length && clip[i] == 0 && clip[i + 1] == 0
								&& clip[i + 2] == 0 && clip[i + 3] == 1)) {
							out.write(clip, start, i - start);
							out.flush();
							start = i;
							Thread.sleep(100);
						}
					}
				}
			} catch (IOException | InterruptedException e) {
				// The connection or the server closed; the next accept tells which.
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 40003;
		File clip = new File(args.length > 1 ? args[1] : "stubs/device/clip.h264");
		System.out.println("camera device on 127.0.0.1:" + port + " serving " + clip);
		new CameraDevice(port, clip).run();
	}
}
