/*
 * Routes incoming JSON messages to listeners registered under a command name or a message id, and
 * sends outgoing messages either over the cloud or over the local socket. SendMessage registers a
 * reply listener under the message id before it sends, so MessageReceived can hand the reply to
 * that listener and then drop the key. Listeners under a command name are not removed when a
 * message is delivered to them. An optional timer gives a waiting listener a ResponseTimeout
 * message instead and then unregisters it. The listener table is a Hashtable that the caller's
 * thread and the timer threads both use.
 */
package com.belneria.spad.spadmobile.Managers;

import android.util.Log;

import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Command;
import com.belneria.spad.spadmobile.DateTimeUtils;
import com.belneria.spad.spadmobile.Helpers.NetworkHelper;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Services.SocketSender;
import com.belneria.spad.spadmobile.UI.SpadAccount;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommunicationManager
{
	private static final String TAG = "SPM_CommunicationMgr";

	// Key: message id or command name
	private Hashtable<String, List<IMessageListener>> MessageListeners;

	public CommunicationManager()
	{
		super();
		MessageListeners = new Hashtable<String, List<IMessageListener>>();
	}

	/**
	 * Adds the listener only once per key. A positive timeout in milliseconds starts a new Timer.
	 * If the key is still registered when that timer fires, its task delivers a ResponseTimeout
	 * message to this listener, removes the listener, and drops the key once its list is empty. A
	 * timeout of zero or less leaves the listener in place until a reply arrives or a Remove call
	 * drops it.
	 */
	public void AddMessageListener(final String Key, final IMessageListener listener, long timeout)
	{
		Log.i(TAG, "AddMessageListener(Key: " + Key + ", TimeOut: " + timeout + ")");

		if (!MessageListeners.containsKey(Key))
			MessageListeners.put(Key, new ArrayList<IMessageListener>());

		if (!MessageListeners.get(Key).contains(listener))
			MessageListeners.get(Key).add(listener);

		if (timeout > 0)
		{
			new Timer().schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// A reply routed by id has already removed the key, so in that case the timer
					// does nothing.
					if (MessageListeners.containsKey(Key))
					{
						try
						{
							Message message = new Message();
							Command command = new Command();
							command.setCommand("ResponseTimeout");
							message.setCommand(command);

							Log.i(TAG, "AddMessageListener()->listener.MessageReceived()");
							listener.MessageReceived(message);
							// Checked again because a reply or a Remove call may have dropped the
							// key while the listener ran.
							if (MessageListeners.get(Key) != null)
							{
								MessageListeners.get(Key).remove(listener);
								if (MessageListeners.get(Key).size() == 0)
									MessageListeners.remove(Key);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}, timeout);
		}
	}

	/**
	 * Drops every listener under the key at once; any pending timer for that key then finds no key
	 * and stays silent.
	 */
	public void RemoveKey(String key)
	{
		MessageListeners.remove(key);
	}

	public void RemoveListener(String key, IMessageListener listener)
	{
		if (MessageListeners.containsKey(key))
		{
			MessageListeners.get(key).remove(listener);
			if (MessageListeners.get(key).size() == 0)
				MessageListeners.remove(key);
		}
	}

	public void MessageReceived(String From, String MessageJson, String DateUTC)
	{
		Log.i(TAG, "MessageReceived(From: " + From + ", Message: " + MessageJson + ", Date: " + DateUTC + ")");

		try
		{
			boolean isAllowed;
			Message message = new Message(MessageJson);
			// A source other than these four leaves the cloud flag unchanged.
			if (From.equals("WebSocket") || From.equals("Parse") || From.equals("Cloud"))
				message.setCloud(true);
			else if (From.equals("LocalSocket"))
				message.setCloud(false);

			isAllowed = false;
			// Every account is checked, and one match is enough to allow the message.
			for (SpadAccount item : SPadMobile.getInstance().getSpadAccounts())
			{
				// An account without a device id yet is known only by the address it answers from,
				// which the local socket has checked
				if (item.getHostId().equals(message.getFrom()) || (item.getDeviceId() == null && From.equals("LocalSocket")) || message.getFrom().equals(item.getDeviceId()))
				{
					// Message from authorized account
					isAllowed = true;
				}
			}
			// Messages the app posts to itself skip the account check.
			if (From.equals("this"))
				isAllowed = true;

			if (isAllowed)
			{
				if (message.getCommand() != null)
				{
					message.setDate(DateTimeUtils.getDate(DateUTC));
					if (!message.getCommand().getCommand().isEmpty())
					{
						// A command-name key takes priority over the id. All of its listeners run
						// and stay registered, and the id key is consulted only when no command
						// listener exists.
						if (MessageListeners.containsKey(message.getCommand().getCommand()))
						{
							for (IMessageListener listener : MessageListeners.get(message.getCommand().getCommand()))
							{
								Log.i(TAG, "MessageReceived()->listener.MessageReceived()");
								listener.MessageReceived(message);
							}
						}
						else if (MessageListeners.containsKey(message.getId()))
						{
							// Reply listeners are one-shot. The id key is removed before each
							// call, but the loop goes on over the list it already fetched, so each
							// listener under the id still runs once.
							for (IMessageListener listener : MessageListeners.get(message.getId()))
							{
								Log.i(TAG, "MessageListeners.remove(message.getId(): " + message.getId() + ")");
								MessageListeners.remove(message.getId());
								Log.i(TAG, "MessageReceived()->listener.MessageReceived()");
								listener.MessageReceived(message);
							}
						}
					}
				}
			}
			else
			{
				// Messages from unauthorized account!!!
				SpadAccount tmpAccount = new SpadAccount();
				tmpAccount.setDeviceId(message.getFrom());
				SPadMobile.getInstance().RemoveThisSpadMobile(tmpAccount, true, null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Registering before sending means a reply that arrives at once is already routed;
	 * registration is skipped when there is no listener or no id. Cloud messages, and any message
	 * while the local socket is inactive, go through CloudServiceCall on a new thread. All other
	 * messages go directly through SocketSender to the host send port.
	 */
	public void SendMessage(final Message message, int timeout, IMessageListener listener)
	{
		Log.i(TAG, "SendMessage(MessageJson: " + message.getJSON() + ", Timeout: " + timeout  + ")");

		if (listener != null && message.getId() != null)
		{
			Log.i(TAG, "SendMessage()->AddMessageListener()");
			AddMessageListener(message.getId(), listener, timeout);
		}
		if (message.isCloud() || !NetworkHelper.isActiveLocalSocket)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					CloudServiceCall.Send(message.getTo(), message.getJSON().toString());
				}
				
			}).start();
		}
		else
			SocketSender.Send(message.getTo(), SPadMobile.getInstance().GetHostSendPort(), message.getJSON().toString(), 500);
	}
}
