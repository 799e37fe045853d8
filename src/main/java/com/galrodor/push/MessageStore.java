/*
 * Keeps push messages as a sorted list in the "messages" shared preferences, plus a separately
 * serialized set of seen message ids in the app's files directory. The list is read lazily on
 * first access and rewritten whole after every add or remove, and each change then notifies
 * observers. Ids of 10000 and above go through the id set, which isOldMessage reads and
 * recordMessageId updates. The singleton keeps the application context.
 */
package com.galrodor.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.log.Logger;
import com.mobile.network.SerialUtil;
import com.galrodor.push.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;

/**
 * Messages are kept in shared preferences. Not thread safe.
 */
public final class MessageStore extends Observable {
    private static MessageStore instance;
    private IdStore idStore = null;
    private List messages;
    private Context context;
    private MessageStore(final Context context) {
        this.context = context;
    }

    public static MessageStore getInstance(final Context context) {
        if (instance == null) {
            // Keeping the application context lets the singleton outlive any activity that first
            // asked for it.
            instance = new MessageStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The list is created empty before loading because loadMessages only fills a list that already
     * exists.
     */
    private List getMessages() {
        if (messages == null) {
            messages = new ArrayList();
            loadMessages();
        }
        return messages;
    }

    private void saveMessages() {
        if (messages != null) {
            SharedPreferences preferences = getPreferences();
            // Clearing first removes keys beyond the new count, e.g. message3 and message4 left
            // behind when five stored messages shrink to three.
            preferences.edit().clear().commit();

            SharedPreferences.Editor editor = getPreferences().edit();
            int size = messages.size();

            editor.putInt("message_count", size);

            for (int i = 0; i < size; i++) {
                // Each message is stored as its toString text under message0, message1 and so on;
                // loadMessages reads them back with Message.parse, so the two formats must agree.
                editor.putString("message" + i, messages.get(i).toString());
            }
            editor.commit();
        }
    }

    private void loadMessages() {
        if (messages != null) {
            SharedPreferences preferences = getPreferences();
            int count = preferences.getInt("message_count", 0);

            // A missing count gives 0 and an empty list; a missing message key passes null to
            // Message.parse.
            for (int i = 0; i < count; i++) {
                String key = "message" + i;
                String value = preferences.getString(key, null);
                messages.add(Message.parse(value));
            }
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("messages", Context.MODE_PRIVATE);
    }

    private Message findMessageById(final int id) {
        for (final Object item : getMessages()) {
            Message message = (Message) item;
            // Null entries are skipped, and the first stored message with a matching id is
            // returned.
            if (message != null && message.getId() == id) {
                return message;
            }
        }
        return null;
    }

    private void ensureIdStoreLoaded() {
        if (idStore == null) {
            // If nothing can be read, idStore stays null and the next call tries the file again.
            idStore = (IdStore) SerialUtil.readObject(
                    context.getFilesDir().getAbsolutePath() + "/msgid_store");
            // Once more than 30 ids have built up, the whole set is emptied and saved, so the file
            // stays small but all previously seen ids are forgotten.
            if (idStore != null && idStore.ids != null && idStore.ids.size() > 30) {
                idStore.ids.clear();
                saveIdStore();
            }
        }
    }

    private void saveIdStore() {
        if (idStore != null) {
            try {
                SerialUtil.writeObject(idStore, context.getFilesDir().getAbsolutePath() + "/msgid_store");
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e.toString());
            }
        }
    }

    /**
     * @param messages
     *            messages that you want to add to this store.
     * @return the fresh messages, just added to this store.
     */
    public final List addMessages(final List messages) {
        // Returns null for null or empty input; otherwise returns a list, possibly empty, of the
        // messages the caller should act on.
        List addedMessages = null;
        if (messages != null && messages.size() > 0) {
            addedMessages = new ArrayList();
            if (messages != null && messages.size() > 0) {
                List msgs = getMessages();
                for (Object tmp : messages) {
                    Message message = (Message) tmp;
                    if (message != null) {
                        // AppUpdateList messages are returned every time but never stored or
                        // checked against stored ids; getType must not be null here.
                        if (message.getType()
                                .equalsIgnoreCase("AppUpdateList")) {
                            addedMessages.add(message);
                        } else {
                            Message result = findMessageById(message.getId());

                            // Any other message is stored and returned only if no stored message
                            // has its id, so a repeated id is dropped from both lists.
                            if (result == null) {
                                msgs.add(message);
                                addedMessages.add(message);
                            }
                        }
                    }
                }
                // Sorting by Message's natural order, saving and notifying happen even when no
                // message was new.
                Collections.sort(msgs);
                saveMessages();
                setChanged();
                notifyObservers();
            }
        }
        return addedMessages;
    }

    public final void removeMessage(final int messageId) {
        // An unknown id changes nothing and notifies no observers.
        Message result = findMessageById(messageId);
        if (result != null) {
            getMessages().remove(result);
            Collections.sort(getMessages());
            saveMessages();
            setChanged();
            notifyObservers();
        }
    }

    /**
     * This method has side effects. It will load the IdStore.
     * 
     * If return TRUE, indicating an old message.
     */
    public final boolean isOldMessage(final int messageId) {
        boolean old = false;
        // Ids below 10000 are never tracked, so they always count as new; e.g. 42 gives false
        // without touching the file.
        if (messageId >= 10000) {
            ensureIdStoreLoaded();
            if (idStore != null && idStore.ids != null) {
                old = idStore.ids.contains(messageId);
                if (!old) {
                    Logger.info("MessagesStore",
                            "isOldMessageID() going to show message Id: "
                                    + messageId
                                    + " , current message id HashSet: "
                                    + idStore.ids);
                }
            }
        }
        return old;
    }

    /**
     * This method has side effects. It will load the IdStore if not loaded.
     */
    public final void recordMessageId(final int messageId) {
        // Uses the same 10000 threshold as isOldMessage and creates the store and its set when no
        // file existed yet.
        if (messageId >= 10000) {
            ensureIdStoreLoaded();
            if (idStore == null) {
                idStore = new IdStore();
            }
            if (idStore.ids == null) {
                idStore.ids = new HashSet();
            }
            idStore.ids.add(messageId);
            saveIdStore();
        }
    }

}
