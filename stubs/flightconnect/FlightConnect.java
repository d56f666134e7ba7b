// Stand-in for the FlightConnect desktop server that runs beside the flight simulator. It answers
// the app's UDP requests on port 8004 and pushes flight data to port 8005, all from data files.
package flightconnect;

import java.io.File;
import java.io.IOException;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

public class FlightConnect
{
	private final File dir;
	private final String version;
	private final String host;
	private DatagramSocket socket;
	private Thread requests, pusher;
	private volatile boolean running;
	private volatile InetAddress client;

	/** version null means "2.8"; host null means this machine's first up, non-loopback IPv4 address. */
	public FlightConnect(final File dataDir, final String version, final String host)
	{
		this.dir = dataDir;
		this.version = version == null ? "2.8" : version;
		this.host = host;
	}

	public void start() throws IOException
	{
		socket = new DatagramSocket(8004);
		running = true;
		requests = daemon(this::serve);
		pusher = daemon(this::push);
	}

	public void close()
	{
		running = false;
		socket.close();
		pusher.interrupt();
		try
		{
			requests.join();
			pusher.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private static Thread daemon(final Runnable body)
	{
		final Thread thread = new Thread(body);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private void serve()
	{
		final byte[] buffer = new byte[1024];
		while (running)
		{
			try
			{
				final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				final String request = new String(packet.getData(), 0, packet.getLength()).trim();
				final String reply = reply(request, packet.getAddress());
				if (reply != null)
					send(reply, packet.getAddress(), packet.getPort());
			}
			catch (IOException e)
			{
				// A closed socket ends the loop through running; anything else skips one request.
			}
		}
	}

	private String reply(final String request, final InetAddress sender) throws IOException
	{
		switch (request.split(":")[0])
		{
			case "0":
				// Pushes go to where the request came from, not to the address in it.
				client = sender;
				return "FM_CONNECT:" + version;
			case "1": return "DISCOVER_FM_RESPONSE:" + (host != null ? host : localAddress());
			case "2":
				final List<String> plan = lines("plan.txt");
				return plan.isEmpty() ? "NO_FP_LOADED" : "ACTIVE_FP:" + String.join(":", plan);
			case "5": return "AIRPORTS:" + String.join(":", lines("airports.txt"));
			case "6": return "VORS:" + String.join(":", lines("vors.txt"));
			case "7": return "NDBS:" + String.join(":", lines("ndbs.txt"));
			default: return null;
		}
	}

	/** Sends one line of flight.txt 12 times a second, and FM_FP_LOADED when plan.txt changes. */
	private void push()
	{
		final File planFile = new File(dir, "plan.txt");
		String planStamp = planFile.lastModified() + "/" + planFile.length();
		int next = 0;
		while (running)
		{
			try
			{
				Thread.sleep(1000 / 12);
				final InetAddress to = client;
				final String stamp = planFile.lastModified() + "/" + planFile.length();
				final boolean planChanged = !stamp.equals(planStamp);
				planStamp = stamp;
				if (to == null)
					continue;
				if (planChanged)
					send("FM_FP_LOADED", to, 8005);
				final List<String> flight = lines("flight.txt");
				if (flight.isEmpty())
					continue;
				final String[] fields = flight.get(next++ % flight.size()).split(":", -1);
				fields[27] = lines("plan.txt").isEmpty() ? "0" : "1";
				send("FM_GPS:" + String.join(":", fields), to, 8005);
			}
			catch (InterruptedException | IOException e)
			{
				// close() interrupts the sleep; a failed send is dropped like any UDP datagram.
			}
		}
	}

	private void send(final String message, final InetAddress to, final int port) throws IOException
	{
		final byte[] bytes = message.getBytes();
		socket.send(new DatagramPacket(bytes, bytes.length, to, port));
	}

	/** The file's non-blank lines, trimmed; none when it is missing. */
	private List<String> lines(final String name) throws IOException
	{
		final File file = new File(dir, name);
		final List<String> result = new ArrayList<>();
		if (file.exists())
			for (final String line : Files.readAllLines(file.toPath()))
				if (!line.isBlank())
					result.add(line.trim());
		return result;
	}

	private static String localAddress() throws IOException
	{
		for (final NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces()))
			if (network.isUp() && !network.isLoopback())
				for (final InetAddress address : Collections.list(network.getInetAddresses()))
					if (address instanceof Inet4Address)
						return address.getHostAddress();
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/** Arguments: dataDir [version [host]]. Runs until killed. */
	public static void main(final String[] args) throws Exception
	{
		final File dir = new File(args.length > 0 ? args[0] : "stubs/flightconnect/sample");
		new FlightConnect(dir, args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null).start();
		System.out.println("FlightConnect stand-in on UDP 8004, data from " + dir);
		Thread.currentThread().join();
	}
}
