/*
 * Fills model objects from property-list dictionaries by reflection. loadObjectFromDict walks the
 * fields that carry a PListField annotation and sends each one down one of three paths. List and
 * map fields go through loadCompositeField; nested PListObjectModel fields go through
 * loadSubmodel, which recurses back into loadObjectFromDict; scalar fields go through loadField
 * using the static table of type handlers. Scalars, and values inside lists or maps of plain
 * types, pass through resolveRawValue, where strings of the form ::name:: are looked up in the
 * resolvers registered with addReferenceResolver, so resolvers must be added before loading.
 * Missing keys leave fields untouched, which keeps any values already set on the object.
 */
package com.prinorix.manager.configuration.plist;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;

import timber.log.Timber;

public final class PListLoader {

    /**
     * Consulted in insertion order by queryReferenceResolvers, and shared by every load done with
     * this instance.
     */
    private final List<KeyReferenceResolver> resolvers = new ArrayList<>();

    private static final String REFERENCE_KEY_PREFIX = "::";
    /**
     * Maps a field or element class to its converter. Only String, Boolean, Integer and Float are
     * registered, so a scalar field of any other type makes findTypeHandler throw. The keys are
     * wrapper classes, so primitive fields such as int are not found.
     */
    private static final Map<Class<?>, TypeHandler<?>> TYPE_HANDLERS = new HashMap<>();

    static {
        TYPE_HANDLERS.put(String.class, new TypeHandler<String>() {
            @Override
            String convertNSObject(NSObject obj) {
                // String.valueOf calls the object's toString, so a non-string plist value is
                // stored as its text.
                return String.valueOf(obj);
            }
        });
        TYPE_HANDLERS.put(Boolean.class, new TypeHandler<Boolean>() {
            @Override
            Boolean convertNSObject(NSObject obj) {
                // A plist string such as true is not an NSNumber, so this cast throws
                // ClassCastException, which loadField reports as a field with the wrong type.
                return ((NSNumber)obj).boolValue();
            }
        });
        TYPE_HANDLERS.put(Integer.class, new TypeHandler<Integer>() {
            @Override
            Integer convertNSObject(NSObject obj) {
                return ((NSNumber)obj).intValue();
            }
        });
        TYPE_HANDLERS.put(Float.class, new TypeHandler<Float>() {
            @Override
            Float convertNSObject(NSObject obj) {
                return ((NSNumber)obj).floatValue();
            }
        });
    }

    /**
     * Returns only fields declared directly on the object's class, not inherited ones; the
     * reference resolver uses this list to find what to rewrite.
     */
    public static List<Field> getAnnotatedFields (Object object) {
        return RefStreams.of(object.getClass().getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(PListField.class))
                .collect(Collectors.toList());
    }

    /**
     * Builds a map from each annotation key to the field's current value; for example, a row with
     * text Hi gives text -> Hi, and unset fields map to null. A field whose read fails is logged
     * and left out of the map.
     */
    public static Map<String, Object> getAnnotatedFieldsMap (Object object) {
        List<Field> fields = getAnnotatedFields(object);
        Map<String, Object> map = new HashMap<>();
        for(Field f: fields){
            try {
                f.setAccessible(true);
                map.put(f.getAnnotation(PListField.class).value(), f.get(object));
            } catch (IllegalAccessException e) {
                Timber.e(e);
            }
        }
        return map;
    }

    public void addReferenceResolver(KeyReferenceResolver kr) {
        resolvers.add(kr);
    }

    /**
     * A null dictionary is logged and ignored rather than thrown, so an absent nested section does
     * not abort the load. Reflection failures are rethrown as IllegalArgumentException, which
     * stops loading midway and leaves the fields processed so far already set.
     */
    public void loadObjectFromDict(Object obj, NSDictionary dict) {
        if (dict == null) {
            Timber.w("tried to load " + obj.getClass().getName() + " from null dict");
            return;
        }
        Field[] fields = obj.getClass().getDeclaredFields();
        for(Field f: fields){
            if (f.isAnnotationPresent(PListField.class)) {
                try {
                    processField(obj, dict, f);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalArgumentException("plist loading failed", e);
                }
            }
        }
    }

    /**
     * The order of the checks decides the path; setAccessible is needed because model fields are
     * private.
     */
    private void processField(Object obj, NSDictionary dict, Field f) throws InstantiationException, IllegalAccessException {
        f.setAccessible(true);
        if (isCompositeField(f)) {
            loadCompositeField(obj, f, dict);
        } else
            if (isSubmodel(f.getType())) {
            loadSubmodel(f, obj, dict);
        } else {
            loadField(obj, f, dict);
        }
    }
    /**
     * A field counts as composite when either listOf or mapOf differs from the EMPTY_CLASS marker.
     * An IncompatibleClassChangeError while reading the annotation is logged, and the field is
     * treated as not composite.
     */
    public static boolean isCompositeField(Field f) {
        try {
            PListField fieldAnnotation = f.getAnnotation(PListField.class);
            return fieldAnnotation.mapOf() != PListField.EMPTY_CLASS || fieldAnnotation.listOf() != PListField.EMPTY_CLASS;
        } catch  (IncompatibleClassChangeError e){
            Timber.w("Is Composite Field Error");
            return false;
        }
    }

    /**
     * A missing key leaves the field as it is. An existing instance is reused, so values the plist
     * does not mention keep what they held; only a null field gets a new instance, which needs an
     * accessible no-argument constructor. A value under the key that is not a dictionary throws
     * ClassCastException, which this class does not catch.
     */
    private void loadSubmodel(Field f, Object obj, NSDictionary dict) throws IllegalAccessException, InstantiationException {
        String key = getPListKeyNameFromAnnotation(f);
        NSDictionary submodelDict = (NSDictionary)dict.get(key);
        if (submodelDict == null) {
            return;
        }
        Object submodel = f.get(obj);
        if (submodel == null) {
            submodel = f.getType().newInstance();
            f.set(obj, submodel);
        }
        loadObjectFromDict(submodel, submodelDict);
    }

    /**
     * Unlike maps, the loaded list always replaces whatever the field held.
     */
    private void loadListField(Object obj, Field f, NSDictionary dict) throws IllegalAccessException, InstantiationException {
        PListField annotation = f.getAnnotation(PListField.class);
        Class<?> listClass = annotation.listOf();
        NSArray nsArray = (NSArray)dict.get(annotation.value());
        if (nsArray == null) {
            return;
        }
        NSObject[] array = nsArray.getArray();

        List<Object> list;
        if (isSubmodel(listClass)) {
            list = fillListOfObjects(listClass, array);
        } else {
            list = fillListOfValues(listClass, array);
        }

        f.set(obj, list);
    }

    /**
     * Each array element must be a dictionary. It is loaded into a fresh instance, so list items
     * carry nothing over from an earlier list.
     */
    private List<Object> fillListOfObjects(Class<?> listClass, NSObject[] array) throws InstantiationException, IllegalAccessException {
        List<Object> list = new ArrayList<>();
        for (NSObject object : array) {
            NSDictionary listItemDict = (NSDictionary)object;
            Object listElement = listClass.newInstance();
            loadObjectFromDict(listElement, listItemDict);
            list.add(listElement);
        }
        return list;
    }

    /**
     * Elements whose value resolves to null are dropped, so the result can be shorter than the
     * array. A reference element such as ::title:: is replaced by the resolved object before
     * conversion.
     */
    private List<Object> fillListOfValues(Class<?> listClass, NSObject[] array) {
        List<Object> list = new ArrayList<>();
        TypeHandler<?> typeHandler = TYPE_HANDLERS.get(listClass);
        for (NSObject rawObj : array) {
            NSObject obj = resolveRawValue(rawObj);
            if (obj != null) {
                list.add(typeHandler.convertNSObject(obj));
            }
        }
        return list;
    }

    private void loadMapField(Object obj, Field f, NSDictionary dict) throws IllegalAccessException, InstantiationException {
        PListField annotation = f.getAnnotation(PListField.class);
        Class<?> mapClass = annotation.mapOf();
        NSDictionary nsDictionary = (NSDictionary)dict.get(annotation.value());
        if (nsDictionary == null) {
            return;
        }

        Map<String, Object> map;

        if (isSubmodel(mapClass)) {
            map = fillMapOfObjects(mapClass, nsDictionary);
        } else {
            map = fillMapOfValues(mapClass, nsDictionary);
        }

        // Merges into an existing map with putAll, so existing entries survive and plist entries
        // with the same key replace them; only a null field gets the new map.
        Map<String, Object> fieldMap = (Map<String, Object>)f.get(obj);
        if (fieldMap != null) {
            fieldMap.putAll(map);
        } else {
            f.set(obj, map);
        }
    }

    private Map<String, Object> fillMapOfObjects(Class<?> mapClass, NSDictionary nsDictionary) throws IllegalAccessException, InstantiationException {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, NSObject> entry : nsDictionary.entrySet()) {
            NSDictionary mapValueDict = (NSDictionary)entry.getValue();
            Object mapValue = mapClass.newInstance();
            loadObjectFromDict(mapValue, mapValueDict);
            map.put(entry.getKey(), mapValue);
        }
        return map;
    }

    private Map<String, Object> fillMapOfValues(Class<?> mapClass, NSDictionary nsDictionary) {
        Map<String, Object> map = new HashMap<>();
        TypeHandler<?> typeHandler = TYPE_HANDLERS.get(mapClass);
        for (Map.Entry<String, NSObject> entry : nsDictionary.entrySet()) {
            NSObject rawObj = entry.getValue();
            NSObject obj = resolveRawValue(rawObj);
            if (obj != null) {
                map.put(entry.getKey(), typeHandler.convertNSObject(obj));
            }
        }
        return map;
    }

    private void loadCompositeField(Object obj, Field f, NSDictionary dict) throws InstantiationException, IllegalAccessException {
        if (f.getAnnotation(PListField.class).listOf() != PListField.EMPTY_CLASS) {
            loadListField(obj, f, dict);
        } else {
            loadMapField(obj, f, dict);
        }
    }

    private static boolean isSubmodel(Class<?> clazz) {
        return PListObjectModel.class.isAssignableFrom(clazz);
    }

    /**
     * A missing key returns early. A present value replaces the field through
     * mergeWithPreviousValue, which in every handler registered here simply returns the new value.
     */
    private void loadField(Object obj, Field f, NSDictionary dict) {
        PListField fieldAnnotation = f.getAnnotation(PListField.class);
        String key = fieldAnnotation.value();
        TypeHandler typeHandler = findTypeHandler(f);
        NSObject rawObj = dict.get(key);
        NSObject resolvedObj = resolveRawValue(rawObj);
        if (resolvedObj == null) {
            // assume there is a default value assigned already hence no exception
            return;
        }
        try {
            f.set(obj, typeHandler.mergeWithPreviousValue(typeHandler.convertNSObject(resolvedObj), f.get(obj)));
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("field " + f.getName() + " is inaccessible");
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("field " + f.getName() + " has wrong type");
        }
    }

    /**
     * The check runs on every value's toString, so a plain value passes through unchanged and only
     * reference-shaped text is looked up.
     */
    private NSObject resolveRawValue(NSObject rawObj) {
        if (rawObj == null) {
            return null;
        }
        String rawString = rawObj.toString();
        if (isReferenceKey(rawString)) {
            String referencedKey = getReferencedKeyName(rawString);
            return queryReferenceResolvers(referencedKey);
        } else {
            return rawObj;
        }
    }

    /**
     * Strips the prefix length from both ends; for example, ::title:: has length 9, and
     * substring(2, 7) gives title. A string shorter than four characters would make substring
     * throw, so callers check isReferenceKey first.
     */
    public static String getReferencedKeyName(String rawString) {
        return rawString.substring(REFERENCE_KEY_PREFIX.length(), rawString.length() - REFERENCE_KEY_PREFIX.length());
    }

    /**
     * The first resolver that returns without throwing UnresolvedReferenceException wins, even if
     * it returns null. If none resolves the key, the key name itself is wrapped, so ::title::
     * becomes the string title.
     */
    private NSObject queryReferenceResolvers(String referencedKey) {
        for (KeyReferenceResolver resolver : resolvers) {
            try {
                return resolver.resolveReference(referencedKey);
            } catch (UnresolvedReferenceException ignored) {}
        }
        return NSObject.wrap(referencedKey);
    }

    /**
     * The string must be longer than four characters: ::a:: has length 5 and qualifies, while ::::
     * has length 4 and does not.
     */
    public static boolean isReferenceKey(String rawString) {
        return rawString != null && rawString.length() > REFERENCE_KEY_PREFIX.length() * 2 &&
               rawString.startsWith(REFERENCE_KEY_PREFIX) && rawString.endsWith(REFERENCE_KEY_PREFIX);
    }

    private static String getPListKeyNameFromAnnotation(Field f) {
        return f.getAnnotation(PListField.class).value();
    }

    /**
     * Looks up the field's exact declared type, so subclasses of a registered type and primitive
     * types do not match.
     */
    private static TypeHandler findTypeHandler(Field f) {
        TypeHandler typeHandler = TYPE_HANDLERS.get(f.getType());
        if (typeHandler == null) {
            throw new IllegalArgumentException("no handlers found for type " + f.getType().getSimpleName() + " at field " + f.getName());
        }
        return typeHandler;
    }

    /**
     * mergeWithPreviousValue is the hook for combining a loaded value with the field's current
     * one; the default keeps only the new value.
     */
    private static abstract class TypeHandler<T> {
        abstract T convertNSObject(NSObject obj);

        T mergeWithPreviousValue(T newValue, T previousValue) {
            return newValue;
        }
    }

    public interface KeyReferenceResolver {
        NSObject resolveReference(String referenceKey) throws UnresolvedReferenceException;
    }

    public static DictReferenceResolver newDictReferenceResolver(NSDictionary ...dicts) {
        return new DictReferenceResolver(dicts);
    }

    /**
     * Neither factory registers the resolver it builds; the caller still has to pass it to
     * addReferenceResolver.
     */
    public static KeyReferenceResolver newStringReferenceResolver(Context context) {
        return new StringReferenceResolver(context);
    }

}
