package com.prinorix.manager.messages;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.prinorix.app.App;
import com.prinorix.entity.message.Message;
import com.prinorix.entity.message.Message.Frequency;
import com.prinorix.entity.message.Message.MessageConfiguration;
import com.prinorix.event.InitialConfigurationLoadedEvent;
import com.prinorix.event.MessageEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.utils.SharedPreffUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Process-wide holder of the message queue and the per-context and per-message frequency settings.
 * The two maps are loaded from preferences once and written back by storeConfiguration, so their
 * contents carry over to the next launch.
 */
@SuppressWarnings({"unused", "Anonymous2MethodRef"})
public final class MessageManager {

    // Eager singleton: the constructor, and with it the preference reads, runs when the class is
    // first loaded.
    private static final MessageManager INSTANCE = new MessageManager();

    // Holds the queued up messages which will be displayed to the user
    private Queue<Message> messageQueue = new LinkedList<>();
    // Stores the time when the current session was initiated
    private long sessionStartTimestamp = System.currentTimeMillis();
    // Messaging is disabled by default
    private boolean enabled = false;

    /**
     * Stores the frequency of each message context
     */
    private final Map<String, MessageConfiguration> contextConfigurations;
    /**
     * Stores the frequency of each message
     */
    private final Map<String, MessageConfiguration> messageConfigurations;


    private MessageManager() {
        contextConfigurations = SharedPreffUtils.loadContextMessageConfiguration();
        messageConfigurations = SharedPreffUtils.loadMessageConfiguration();
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    // Queuing does not display anything; a message waits until checkMessages polls it. The queue
    // is unbounded and keeps duplicates.
    public void addMessage(final Message message) {
        Timber.d("AddMessage: %s", message);
        messageQueue.offer(message);
    }

    // Each call shows at most one message, so several queued messages need several calls. An empty
    // queue at fire time does nothing. new Handler() binds to the calling thread's Looper, so this
    // must be called from a thread that has one, such as the main thread.
    public void checkMessages() {
        Timber.d("CheckMessages %s", messageQueue.size());
        final MessageManager manager = this;
        // Display the next queued message after a delay of 0.5 seconds
        new Handler().postDelayed(() -> {
            // The poll happens when the delayed task fires, not when it is posted, so a message
            // added during the 500 ms wait can be the one shown.
            final Message message = manager.messageQueue.poll();
            if (message != null) manager.showMessage(message);
        }, 500);
    }

    /**
     * Configure the message system from the loaded initial configuration
     *
     * @param event the event carrying the loaded configuration
     */
    @Subscribe
    public void onInitialConfigLoaded(final InitialConfigurationLoadedEvent event) {
        // Without a configuration, both the enabled flag and the stored maps stay as they were.
        if (event.getConfiguration() == null) return;

        // Process the messaging configuration contained within the configuration data
        processMessagingConfiguration(event.getConfiguration().getMessagesOn());
    }

    // An unknown context yields an empty Optional, which shouldShowMessageForContext treats as
    // "don't show".
    private Optional<MessageConfiguration> getContextConfiguration(final @Nullable String context) {
        // Return the overall context configuration
        return Optional.ofNullable(contextConfigurations.get(context));
    }

    private @Nullable
    MessageConfiguration getMessageConfiguration(final @Nullable String messageId) {
        // Return the individual message configuration
        return messageConfigurations.get(messageId);
    }

    // Changes only memory; nothing is persisted until storeConfiguration runs.
    private void storeMessageConfiguration(final String messageId, final MessageConfiguration configuration) {
        messageConfigurations.put(messageId, configuration);
    }

    /**
     * Processes the given map of message contexts. <br/>
     * Replaces the current configurations with provided data.
     * Stores the data within the application's preference
     *
     * @param messagesOn the contexts provided
     */
    private void processMessagingConfiguration(final Map<String, String> messagesOn) {
        // If the given map is empty
        if (messagesOn.isEmpty()) {
            // Disable the messaging
            setEnabled(false);
            // The empty map only turns messaging off. Stored context configurations are neither
            // cleared nor rewritten here.
            return;
        }
        // Check for changes in already existing configurations
        for (Map.Entry<String, String> messages : messagesOn.entrySet()) {
            final String context = messages.getKey();
            final String frequency = messages.getValue();
            // Built for every entry but used only when the context is new or its frequency
            // changed.
            final MessageConfiguration configuration = new MessageConfiguration(frequency);

            // An unchanged frequency (compared ignoring case) keeps the existing object and its
            // last-executed time. A changed frequency replaces the object, so that time is not
            // carried over.
            if (contextConfigurations.containsKey(context) && contextConfigurations.get(context).getFrequency().equalsIgnoreCase(frequency)) {
                // If there's nothing to change, just skip it
                continue;
            }
            // Add new or update the value already at given position
            contextConfigurations.put(context, configuration);
        }

        // Make sure that previously configured contexts are still available and if not, remove
        // them from the tracking data
        final MessageManager manager = this;
        StreamSupport.stream(new ArrayList<>(contextConfigurations.keySet()))
                .forEach(context -> {
                    if (!messagesOn.containsKey(context)) {
                        manager.contextConfigurations.remove(context);
                    }
                });

        // Store the newly obtained context configurations within the preference
        SharedPreffUtils.storeContextMessageConfiguration(contextConfigurations);
        // Enable messages
        setEnabled(true);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    // Asynchronous. The result goes straight to onMessagesLoaded, which shows it without passing
    // through the queue.
    public void loadMessages(final String context) {
        // Ask the network client to load the messages associated with given context from the network
        final MessageManager manager = this;
        App.graph().apiClient().getMessages(context, response -> manager.onMessagesLoaded(response));
    }

    @SuppressWarnings("ConstantConditions")
    private void onMessagesLoaded(final ContentResponseContainer<Message> container) {
        // getData can throw DataRequestException; the error is only logged and no message is
        // shown.
        try {
            final List<Message> messages = container.getData().getObjects();
            // Only the first message is used; any others in the response are dropped.
            if (!messages.isEmpty()) {
                // Display the first message within the list
                showMessage(messages.get(0));
            }
        } catch (final DataRequestException e) {
            Timber.e(e);
        }
    }

    // False whenever messaging is disabled or the context has no configuration. A last-executed
    // value of -1 means the context never fired, so it shows without a frequency check.
    public boolean shouldShowMessageForContext(final String context) {
        // If the messaging is not enabled, don't show the message
        if (!isEnabled()) return false;
        // Get the message configuration associated with the context
        return getContextConfiguration(context)
                // And map it into boolean matching whether the message should be shown
                .map(configuration -> {
                    // Resolve the frequency of the configuration
                    Frequency.fromName(configuration.getFrequency());
                    // Check the last time the context occurred (based on previous executions)
                    return configuration.getLastExecuted() == -1 || shouldFire(configuration);
                })
                // Or if no configuration found, return false
                .orElse(false);
    }


    private boolean shouldFire(final MessageConfiguration config) {
        return Frequency.shouldFire(config);
    }

    // Writes both maps in full. Every in-memory change above relies on this call to survive a
    // restart.
    private void storeConfiguration() {
        SharedPreffUtils.storeContextMessageConfiguration(contextConfigurations);
        SharedPreffUtils.storeMessageConfiguration(messageConfigurations);
    }

    /**
     * Marks the current session timestamp so the relationship of the messages/start of app can be established
     */
    public void markSessionStart() {
        // Store the current time
        sessionStartTimestamp = System.currentTimeMillis();
    }

    // Until markSessionStart is called, this holds the time the singleton was created.
    public long getSessionStartTimestamp() {
        // Return the last time the session has been started
        return sessionStartTimestamp;
    }

    private static void getDataSafely(final ContentResponseContainer container) {
        try {
            container.getData();
        } catch (final DataRequestException e) {
            Timber.e(e);
        }
    }

    // Decides whether to post a MessageEvent. Showing it is left to EventBus subscribers.
    private void showMessage(final Message message) {
        final MessageManager manager = this;
        // Update the last time the message was executed
        getContextConfiguration(message.getContext()).ifPresent(configuration -> {
            // The context is stamped and saved before the display decision, so it counts as
            // executed even when the message ends up blocked below.
            configuration.setLastExecuted(new Date().getTime());
            manager.storeConfiguration();
        });

        boolean display = false;
        final MessageConfiguration messageConfiguration = getMessageConfiguration(message.getId());
        // A message seen before is gated by its own frequency.
        if (messageConfiguration != null) {
            display = shouldFire(messageConfiguration);

        } else {
            // Store the message configuration
            final MessageConfiguration configuration = new MessageConfiguration(message.getFrequency());
            // A first-seen message always passes the frequency gate.
            storeMessageConfiguration(message.getId(), configuration);
            storeConfiguration();
            display = true;
        }

        // Check the cues of the message
        if (message.getCues() != null) {
            // Overrides both branches above: a message with a pre-roll cue is never shown to
            // premium users.
            if (message.getCues().hasPreRoll() && UserInfoLiveData.isPremiumUser()) {
                // If the message has pre roll, don't show it to premium users
                display = false;
            }
        }

        // Only if the display is requested and not blocked
        if (display) {
            // Update the last execution moment for this configuration, first-seen or not
            getMessageConfiguration(message.getId()).setLastExecuted(new Date().getTime());
            // Store it
            storeConfiguration();
            // Display the message event
            EventBus.getDefault().post(new MessageEvent(message));
        }
    }

    public void addFakeMessages(){
    }
}
