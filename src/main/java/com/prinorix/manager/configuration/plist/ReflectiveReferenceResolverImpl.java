/*
 * Rewrites ::name:: reference strings left in already-loaded model objects with their resolved
 * text. resolveFieldReferencesForObject walks an object's annotated fields, recursing into nested
 * models, lists and maps, and replaces each reference string with the result of resolveKey.
 * resolveKey first checks a shared map of overrides and earlier results, then asks its providers
 * in a fixed order: the theme, the constants, then Android string resources, caching the first
 * non-null answer. Values that have already been rewritten no longer look like references, so an
 * override registered later does not reach them.
 */
package com.prinorix.manager.configuration.plist;

import android.content.Context;

import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.FieldReferenceSource;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.Optional;
import java8.util.function.Function;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

class ReflectiveReferenceResolverImpl implements ReflectiveReferenceResolver {

    /**
     * Holds both explicit overrides and cached provider results. An override for a key replaces
     * any cached value and stops the providers from being asked for it.
     */
    private final Map<String, String> resolvedKeys = new HashMap<>();
    private final List<Function<String, String>> providers = new ArrayList<>();
    private final Optional<Theme> theme;
    private final Optional<Constants> constants;
    private final Context context;

    /**
     * Provider order sets precedence: a key known to the theme wins over the same key in the
     * constants or in string resources. An empty Optional makes its provider return null, so the
     * next provider is tried.
     */
    ReflectiveReferenceResolverImpl(Optional<Theme> theme, Optional<Constants> constants, Context context) {
        this.theme = theme;
        this.constants = constants;
        this.context = context;
        providers.add(key -> resolveReferenceFromModel(this.theme, key));
        providers.add(key -> resolveReferenceFromModel(this.constants, key));
        providers.add(this::resolveStringReference);
    }

    @Override
    public void registerOverride(String key, Object value) {
        // String.valueOf turns a null value into the text null rather than removing the key.
        resolvedKeys.put(key, String.valueOf(value));
    }

    @Override
    public void resolveFieldReferencesForObject(PListObjectModel obj) {
        // Null fields are skipped. Illegal access on one field is logged, and the walk continues
        // with the next field.
        for (Field field : PListLoader.getAnnotatedFields(obj)) {
            try {
                field.setAccessible(true);
                Object fieldValue = field.get(obj);
                if (fieldValue == null) {
                    continue;
                }
                if (fieldValue instanceof PListObjectModel) {
                    // Process the fields of this submodel
                    resolveFieldReferencesForObject((PListObjectModel)fieldValue);
                } else if (PListLoader.isCompositeField(field)) {
                    processCompositeField(field, fieldValue);
                } else {
                    processField(obj, field, fieldValue);
                }
            } catch (IllegalAccessException e) {
                Timber.e(e);
            }
        }
    }

    private void processCompositeField(Field f, Object fieldValue) {
        PListField annotation = f.getAnnotation(PListField.class);
        if (annotation.listOf() != PListField.EMPTY_CLASS) {
            processListField(fieldValue, annotation.listOf());
        } else {
            processMapField(fieldValue, annotation.mapOf());
        }

    }

    private void processMapField(Object fieldValue, Class<?> mapOfClass) {
        Map<String, Object> map = (Map<String, Object>)fieldValue;
        // Only string maps and submodel maps are handled, and other value types stay as loaded.
        // Values are replaced through entry.setValue, so the map is changed in place.
        if (mapOfClass == String.class) {
            // Go through all the values to resolve references when this Map doesn't have submodel values
            StreamSupport.stream(map.entrySet())
                    .filter(entry -> PListLoader.isReferenceKey((String)entry.getValue()))
                    .forEach(entry -> entry.setValue(resolveKey(PListLoader.getReferencedKeyName((String)entry.getValue()))));

        } else if (PListObjectModel.class.isAssignableFrom(mapOfClass)) {
            // Process the fields of this submodel
            for (PListObjectModel model : (Collection<PListObjectModel>)(Collection<?>)map.values()) {
                resolveFieldReferencesForObject(model);
            }
        }
    }

    private void processListField(Object fieldValue, Class<?> listOfClass) {
        List<Object> list = (List<Object>)fieldValue;
        for (int i = 0; i < list.size(); i++) {
            // String elements that are references are replaced in place by index; for example,
            // ::title:: becomes whatever resolveKey returns for title.
            if (listOfClass == String.class && PListLoader.isReferenceKey((String)list.get(i))) {
                list.set(i, resolveKey(PListLoader.getReferencedKeyName((String)list.get(i))));
            } else if (PListObjectModel.class.isAssignableFrom(listOfClass)) {
                StreamSupport.stream(list)
                        .map(PListObjectModel.class::cast)
                        .forEach(this::resolveFieldReferencesForObject);
            }
        }
    }

    private void processField(PListObjectModel obj, Field field, Object fieldValue) throws IllegalAccessException {
        // Only String fields can hold references; Boolean and number fields are left unchanged.
        if (fieldValue instanceof String) {
            if (PListLoader.isReferenceKey(fieldValue.toString())) {
                // handle Reference
                field.set(obj, resolveKey(PListLoader.getReferencedKeyName(fieldValue.toString())));
            }
        }
    }

    @Override
    public String resolveKey(String referenceKey) {
        // Cached and overridden answers come first. A key that no provider knows is returned
        // unchanged and is not cached, so the providers are asked again on the next call.
        if (resolvedKeys.containsKey(referenceKey)) {
            return resolvedKeys.get(referenceKey);
        }
        String resolvedString;
        for (Function<String, String> p : providers) {
            resolvedString = p.apply(referenceKey);
            if (resolvedString != null) {
                resolvedKeys.put(referenceKey, resolvedString);
                return resolvedString;
            }
        }
        return referenceKey;
    }

    private String resolveReferenceFromModel(Optional<? extends FieldReferenceSource> model, String referenceKey) {
        // Optional.map treats a null from resolveReference as empty, so both an absent model and
        // an unknown key give null.
        return model.map(field -> field.resolveReference(referenceKey)).orElse(null);
    }

    private String resolveStringReference(String referenceKey) {
        int strId = Utils.getStringResId(context, referenceKey);
        // An id of 0 is taken to mean there is no string resource with that name. Returning null
        // lets resolveKey fall back to the key itself.
        if (strId != 0) {
            return context.getString(strId);
        } else {
            return null;
        }
    }
}
