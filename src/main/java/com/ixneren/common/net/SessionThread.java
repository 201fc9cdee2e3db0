package com.ixneren.common.net;

import com.ixneren.common.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract class for client-side and server-side session.
 *
 */
abstract class SessionThread extends Thread {
	
	protected Logger logger;
	private volatile Socket socket;
	
	private List<Message> pendingUserMessages;
	private List<Message> pendingInternalMessages;
	private volatile boolean canSendUserMessages = false;
	
	private long startTime;
	private long lastSendTime;
	private long lastReceiveTime;
	private volatile boolean shouldDisconnect = false;

	private boolean isRunning = false;
	
	private boolean wasDisconnectIntentional = false;
	
	public SessionThread(Socket socket, Logger logger) {
		this.socket = socket;
		this.logger = logger;
		
		pendingUserMessages = Collections.synchronizedList(new ArrayList<Message>());
		pendingInternalMessages = Collections.synchronizedList(new ArrayList<Message>());
		
		lastReceiveTime = lastSendTime = System.currentTimeMillis();
	}
	
	public Logger getLogger() {
		return logger;
	}
	
	/**
	 * @return The protocol info used by this class.
	 */
	public abstract ProtocolInfo getProtocolInfo();

	@Override
	public void run() {
		
		if (logger.i()) {
			logger.i("Session started");
		}
		
		startTime = System.currentTimeMillis();
		isRunning = true;
		
		Reader reader = new Reader(this);
		reader.start();
		
		try {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			
			while (socket != null && socket.isConnected()) {
				boolean isDisconnecting = shouldDisconnect;  
				
				while (pendingInternalMessages.size() > 0) {
					Message message = pendingInternalMessages.remove(0);
					String serializedMessage = message.serialize();
					
					if (logger.d()) {
						logger.d("Send internal message:"+message.getId()+","+serializedMessage);
					}

					out.write("i");
					out.write(",");
					out.write(message.getId());
					out.write(",");
					out.write(serializedMessage);

					out.newLine();
					out.flush();
					lastSendTime = System.currentTimeMillis();
				}
				

				if (canSendUserMessages) {
					while (pendingUserMessages.size() > 0) {
						Message message = pendingUserMessages.remove(0);
						String serializedMessage = message.serialize();
						if (serializedMessage.indexOf('\n') >= 0 || serializedMessage.indexOf('\r') >= 0) {
							if (logger.w()) {
								logger.w("Message contains new-line, not sent:"+message.getId());
							}
							continue;
						}
						
						if (logger.d()) {
							logger.d("Send message:"+message.getId()+","+serializedMessage);
						}

						out.write(message.getCategory());
						out.write(",");
						out.write(message.getId());
						out.write(",");
						out.write(serializedMessage);
						
						out.newLine();
						out.flush();
						lastSendTime = System.currentTimeMillis();
					}
				}

				
				if (isDisconnecting && (socket != null && socket.isConnected())) {

					if (logger.i()) {
						logger.i("Session disconnecting as requested");
					}
					
					try {
						socket.close();
					} catch (IOException e) {
						// do nothing
					} finally {
						socket = null;
					}
				}
				
				try { sleep(10); } catch(InterruptedException e) {}
			}
		} catch (SocketException e) {
			// do nothing
		} catch(Throwable e) {
			if (logger.i()) {
				logger.i("Server connection exeption "+e, e);
			}
		}
		
		if (logger.i()) {
			logger.i("Session ended");
		}
		
		isRunning = false;
		
		// just in case an exception was thrown
		if (socket != null && socket.isConnected()) {
			if (logger.i()) {
				logger.i("Session disconnecting at end of thread");
			}
			try {
				socket.close();
			} catch (IOException e) {
				// do nothing
			} finally {
				socket = null;
			}
		}

		onStop(wasDisconnectIntentional);
	}

	
	
	/**
	 * This method is called after the thread stops.
	 * @param wasDisconnectIntentional indicates whether the disconnection was intentional
	 *        on the part of the {@code disconnect()} method being called, or not (probably network error, for example)
	 */
	
	public void onStop(boolean wasDisconnectIntentional){
		// do nothing
	}
	
	
	/**
	 * Call this method to close the connection.
	 */
	public void disconnect() {
		if (!shouldDisconnect) {
			Message m = new StringMessage(SessionThread.MESSAGE_ID_DISCONNECT, "");
			m.setInternal();
			m.setHighPriority();
			send(m);
			wasDisconnectIntentional = true;
			shouldDisconnect = true;
		}
	}
	
	/**
	 * @return true if this session thread is still running, false once it has ended.
	 */
	public boolean isRunning() {
		return isRunning;
	}
	
	public long getLastReceiveTime() {
		return lastReceiveTime;
	}
	
	public long getLastSendTime() {
		return lastSendTime;
	}
	
	public long getStartTime() {
		return startTime;
	}
	

	/**
	 * @return the address of the remote peer, or null if not connected.
	 */
	
	public InetAddress getPeerAddress() {
		if (socket == null) {
			return null;
		}
		return socket.getInetAddress(); 
	}
	
	/**
	 * Send a message.
	 * @param message Message
	 */
	public void send(Message message) {
		List<Message> listToAdd = message.isCategoryInternal() ? pendingInternalMessages : pendingUserMessages; 
		synchronized (listToAdd) {
			if (message.isHighPriority()) {
				int index = 0;
				while (index < listToAdd.size() && listToAdd.get(index).isHighPriority()) {
					index++;
				}
				listToAdd.add(index, message);
			} else {
				// regular message, just add
				listToAdd.add(message);
			}
		}
	}
	

	/**
	 * This method is called upon receiving a user message,
	 * i.e. any message whose category is not "i".
	 * Internal messages (category "i") go to {@link #processInternalMessage(String, String)}.
	 *  
	 * @param id Message ID
	 * @param content Message content
	 */
	public abstract void processMessage(String id, String content);
	
	void parseIncomingMessage(String strMessage) {
		List<String> tokens = MessageParser.split(strMessage, 3);
		if (tokens.size() != 3) {
			if (logger.w()) {
				logger.w("Invalid message ignored: ["+getPeerAddress()+"] "+strMessage);
			}
			return;
		}
		String category = tokens.get(0);
		String id = tokens.get(1);
		String content = tokens.get(2);
		
		if (category.equals("i")) {
			if (id.equals(SessionThread.MESSAGE_ID_DISCONNECT)) {
				wasDisconnectIntentional = true;
				shouldDisconnect = true;
			} else {
				processInternalMessage(id, content);
			}
		} else {
			processMessage(id, content);
		}
	}
	abstract void processInternalMessage(String id, String content);

	void enableUserMessages() {
		canSendUserMessages = true;
	}
	
	
	class Reader extends Thread {

		Reader(Thread t) {
			setName("Reader-"+t.getName());
		}
		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				while (socket != null && !shouldDisconnect && socket.isConnected()) {
					String line = in.readLine();
					if (line == null) {
						// reached EOF
						shouldDisconnect = true;
			        } else {
			        	if (logger.d()) {
			        		logger.d("Read message:"+line);
			        	}
			        	lastReceiveTime = System.currentTimeMillis();
			        	parseIncomingMessage(line);
			        }
				}
			} catch (SocketException e) {
				// do nothing
			} catch(Throwable e) {
				if (logger.i()) {
					logger.i("Reader exeption "+e, e);
				}
				shouldDisconnect = true;
			}
		}
	}

	
	//////////////////////////////////////////////////////////
	//
	// internal messages
	//
	/** used to send the server version */
	final static String MESSAGE_ID_SERVER_VERSION = "sv";
	/** used to send the client version */
	final static String MESSAGE_ID_CLIENT_VERSION = "cv";
	
	/**  
	 * used to indicate that client needs to be upgraded 
	 * (protocol version is incompatible)
	 */
	final static String MESSAGE_ID_UPGRADE_NEEDED = "u";
	
	final static String MESSAGE_ID_DISCONNECT = "X";
	
}
