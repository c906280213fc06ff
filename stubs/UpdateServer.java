/*
 * Local HTTPS file server for the update test. It makes a self-signed key with keytool, accepts
 * one proxy CONNECT per connection, wraps the socket in TLS and serves the file at the request
 * path, answering 404 with an empty body when no such file exists.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * UpdateServer-替代升级服务器 update.example 的本机 HTTPS 文件服务器（桩）
 * 经 https.proxyHost/https.proxyPort 以 CONNECT 连来，用 keytool 生成的自签名证书完成 TLS，按路径提供目录中的文件。
 * 运行：java stubs/UpdateServer.java <目录> <端口>
 */
public class UpdateServer {

	public static SSLContext context;
	public static File keyStore;

	public static ServerSocket start(final File folder, int port) throws Exception{
		char[] pass = "changeit".toCharArray();
		keyStore = File.createTempFile("update", ".jks");
		keyStore.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keyStore.getPath(), "-storepass", "changeit",
				"-keyalg", "RSA", "-dname", "CN=update.example", "-ext", "SAN=dns:update.example").inheritIO().start().waitFor();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(keyStore), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(ks);
		context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		final ServerSocket server = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket socket = server.accept();
						try {
							serve(socket, folder);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					// 已关闭
				}
			}
		}.start();
		return server;
	}

	// 读请求头，返回请求行中的路径
	private static String readHead(InputStream in) throws IOException{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while (!head.toString("UTF-8").endsWith("\r\n\r\n") && (c = in.read()) != -1) {
			head.write(c);
		}
		return head.toString("UTF-8").split(" ")[1];
	}

	private static void serve(Socket socket, File folder) throws IOException{
		readHead(socket.getInputStream());
		socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
		SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
		ssl.setUseClientMode(false);
		File file = new File(folder, readHead(ssl.getInputStream()));
		byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		OutputStream out = ssl.getOutputStream();
		out.write(((file.isFile() ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		ssl.close();
	}

	public static void main(String[] args) throws Exception{
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("UpdateServer: 127.0.0.1:" + args[1] + ", trust store " + keyStore + " (changeit)");
	}
}
