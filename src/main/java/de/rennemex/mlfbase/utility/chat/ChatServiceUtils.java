/*
 * Runs one refresh round. refreshContacts queues each configured contacts module in pending and
 * starts a forced PEDataService load for it. contactsLoaded, reached through the Otto bus, takes
 * each finished module off the list and rebuilds the contacts. The object stays registered on the
 * bus only while pending is non-empty, so the same instance must receive both calls.
 */
package de.rennemex.mlfbase.utility.chat;

import android.content.Intent;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.config.ChatConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chat contacts current: asks the data service for fresh data of every contacts module
 * the chat config names and rebuilds ChatUtil's contacts as each one arrives.
 */
public class ChatServiceUtils {
    /**
     * The names of the modules whose load is still awaited; every access holds this list's
     * monitor.
     */
    private final List<String> pending = new ArrayList<>();

    public void refreshContacts() {
        ChatConfig chatConfig = ChatUtil.getChatConfig();
        if (!chatConfig.isEnabled()) {
            return;
        }
        List<String> featureNames = chatConfig.getContactsFeatures();
        if (featureNames.isEmpty()) {
            return;
        }
        synchronized (pending) {
            // Registering only when the list goes from empty to non-empty keeps a single bus
            // registration across overlapping refreshes.
            if (pending.isEmpty()) {
                BusProvider.getInstance().register(this);
            }
            for (String featureName : featureNames) {
                if (!pending.contains(featureName)) {
                    pending.add(featureName);
                }
                Intent intent = new Intent(App.getInstance(), PEDataService.class);
                intent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
                intent.putExtra("MODULENAME", featureName);
                intent.putExtra("MODULETYPE", Feature.Contacts.name());
                intent.putExtra("MODULE_ALWAYS_UPDATE", true);
                ServiceUtils.startService(App.getInstance(), intent);
            }
        }
    }

    @Subscribe
    public void contactsLoaded(ModuleDataLoadEvent event) {
        if (event.model == null || !Feature.Contacts.name().equals(event.model.getFeatureType())) {
            return;
        }
        synchronized (pending) {
            // Events for modules this round did not request, or that already arrived, are ignored.
            if (!pending.remove(event.model.getFeatureName())) {
                return;
            }
            if (pending.isEmpty()) {
                BusProvider.getInstance().unregister(this);
            }
        }
        // Runs once per finished module and outside the lock, so the contacts fill in as each
        // module arrives.
        ChatUtil.loadChatContactsFromCache();
    }
}
