/*
 * Registers each live chat model by identifier so that logging can be switched on or off for all
 * of them at once. Weak references keep the registry from holding models in memory.
 */
package com.synorix.interchange.gui.chat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModelFactory {
    private static HashMap instances = new HashMap();

    static synchronized void addInstance(String identifier, Model model) {
        // A second model with the same identifier replaces the earlier entry.
        instances.put(identifier, new WeakReference(model));
    }

    public static synchronized void setModelPersistance(boolean persist) {
        Iterator models = instances.entrySet().iterator();

        while (models.hasNext()) {
            Map.Entry entry = (Map.Entry) models.next();
            Model model = (Model) ((WeakReference) entry.getValue()).get();

            // the model may already have been garbage collected
            if (model != null) {
                model.setPersist(persist);
            }
        }
    }
}
