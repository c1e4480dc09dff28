/*
 * Starts three in-process servers over one shared accounts map, filled from the "user:password"
 * list. The HTTP handlers accept a login only when the user is in the map and the posted password
 * equals the 32-digit lowercase MD5 hex of the stored one. The SFTP server checks the plain
 * password and roots each user in a folder under one temporary directory, and the FTP server gets
 * users with the same names, passwords and folders. The constructor starts all three before it
 * returns.
 */
package server;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the remote GPRO server, which commands other machines and is not rebuilt here.
 * Its accounts (user:password) are given when started, each with a folder of its own as its root.
 * HTTP: any path answers (the Remote Server Check only connects); /gpro/pipeline.php checks the
 * posted login and md5 password and runs no command; /gpro/db_settings.php answers the database
 * settings made from the user, 403 when refused. SFTP (password login) and FTP on given ports.
 * Usage: RemoteServer HTTP_PORT SFTP_PORT FTP_PORT USER:PASSWORD... (a port 0 picks a free one)
 */
public class RemoteServer {

	public final Map<String, String> accounts = new HashMap<>();
	public HttpServer http;
	public SshServer sftp;
	public FtpServer ftp;
	public int ftpPort;

	public RemoteServer(int httpPort, int sftpPort, int ftpPort, List<String> userPasswords) throws IOException, FtpException {
		Path root = Files.createTempDirectory("gpro-accounts");
		VirtualFileSystemFactory homes = new VirtualFileSystemFactory(root);
		PropertiesUserManagerFactory ftpUsers = new PropertiesUserManagerFactory();
		ftpUsers.setFile(Files.createFile(root.resolve("ftp-users.properties")).toFile());
		FtpServerFactory ftpFactory = new FtpServerFactory();
		ftpFactory.setUserManager(ftpUsers.createUserManager());
		for (String userPassword : userPasswords) {
			String user = userPassword.substring(0, userPassword.indexOf(':'));
			accounts.put(user, userPassword.substring(user.length() + 1));
			Path home = Files.createDirectories(root.resolve(user));
			homes.setUserHomeDir(user, home);
			BaseUser ftpUser = new BaseUser();
			ftpUser.setName(user);
			ftpUser.setPassword(accounts.get(user));
			ftpUser.setHomeDirectory(home.toString());
			ftpUser.setAuthorities(List.of(new WritePermission()));
			ftpFactory.getUserManager().save(ftpUser);
		}

		http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
		http.createContext("/", exchange -> UpdateServer.answer(exchange, 200, "GPRO remote server stand-in\n"));
		http.createContext("/gpro/pipeline.php", exchange -> {
			Map<String, String> form = UpdateServer.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			UpdateServer.answer(exchange, 200, valid(form.get("login"), form.get("password"))
					? "SSH authentication valid\n" : "SSH authentication failed\n");
		});
		http.createContext("/gpro/db_settings.php", exchange -> {
			Map<String, String> query = UpdateServer.form(exchange.getRequestURI().getRawQuery());
			String user = query.get("user");
			if (valid(user, query.get("password")))
				UpdateServer.answer(exchange, 200, "DB_HOST=localhost\nDB_PORT=5432\nDB_NAME=gpro_" + user + "\nDB_USER=" + user + "\n");
			else
				UpdateServer.answer(exchange, 403, "Access denied\n");
		});
		http.start();

		sftp = SshServer.setUpDefaultServer();
		sftp.setHost("localhost");
		sftp.setPort(sftpPort);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sftp.setPasswordAuthenticator((user, password, session) -> password.equals(accounts.get(user)));
		sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(homes);
		sftp.start();

		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("localhost");
		this.ftpPort = ftpPort;
		if (ftpPort == 0) {
			// FtpServer does not tell the port that it picked: pick a free one here.
			try (ServerSocket free = new ServerSocket(0)) {
				this.ftpPort = free.getLocalPort();
			}
		}
		listener.setPort(this.ftpPort);
		ftpFactory.addListener("default", listener.createListener());
		ftp = ftpFactory.createServer();
		ftp.start();
	}

	private boolean valid(String user, String passwordMd5) {
		return user != null && accounts.containsKey(user) && md5(accounts.get(user)).equals(passwordMd5);
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		RemoteServer server = new RemoteServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]),
				List.of(args).subList(3, args.length));
		System.out.println("Remote server stand-in: HTTP " + server.http.getAddress().getPort() + ", SFTP " + server.sftp.getPort()
				+ ", FTP " + server.ftpPort + ", accounts " + server.accounts.keySet());
	}

}
