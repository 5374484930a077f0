/*
 * Routes every CODESObject type through CodesObjectTypeAdapter. That adapter comes back here for
 * Gson's default adapter of the concrete class.
 */
package com.prinorix.network.parser;

import com.prinorix.entity.CODESObject;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Gives every CODESObject type, abstract or concrete, the CodesObjectTypeAdapter, which picks the
 * model class from the JSON "type" and hands the work to that class's own adapter.
 */
class CodesObjectTypeAdapterFactory implements TypeAdapterFactory {
	/**
	 * Set by create, so getDelegateAdapter only works after Gson has asked this factory for some
	 * type.
	 */
	private Gson gson;

	@SuppressWarnings("unchecked")
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// Returning null lets Gson fall through to the next factory for all other types.
		if (!CODESObject.class.isAssignableFrom(type.getRawType())) {
			return null;
		}
		this.gson = gson;
		// nullSafe makes a JSON null read as null and a null object write as null, before the type
		// adapter sees them.
		return (TypeAdapter<T>) new CodesObjectTypeAdapter(this).nullSafe();
	}

	/**
	 * The adapter Gson would use for the type without this factory.
	 */
	<T> TypeAdapter<T> getDelegateAdapter(TypeToken<T> type) {
		// Skips this factory, so asking for a concrete class does not loop back into
		// CodesObjectTypeAdapter.
		return gson.getDelegateAdapter(this, type);
	}
}
