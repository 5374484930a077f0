/*
 * Base LiveData that holds the current configuration Service, falls back to defaults when none is
 * set, and remembers a chosen product. Subclasses supply the default autoplay limits used while
 * the value is null. Products are filtered by a SKU set built from the Service's products. That
 * set keeps only radio or video products whose premium the user lacks, and it is built only when
 * premium is enabled in the configuration constants.
 */
package com.prinorix.livedata;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.cues.Product;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Service;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import static java8.util.Objects.isNull;
import static java8.util.Objects.nonNull;

public abstract class ConfigurationServiceLiveData extends MutableLiveData<Service>
{
	@Nullable
	private Product selectedProduct = null;

	public void setService( Service service )
	{
		// postValue applies the new value asynchronously, so getValue may still return the old
		// Service right after this call. The selection is cleared only on null, so a chosen
		// product survives service updates.
		postValue( service );

		if ( isNull( service ) )
			selectedProduct = null;
	}

	public boolean subscriptionEnabled()
	{
		if ( nonNull( getValue() ) )
			return getValue().getSubscriptionEnabled();
		else
			return false;
	}

	public int getMaxAutoPlays()
	{
		return isNull( getValue() ) ? getDefaultMaxAutoPlays() : getValue().getMaxAutoPlays();
	}

	public int getMaxAutoTime()
	{
		return isNull( getValue() ) ? getDefaultMaxAutoTime() : getValue().getMaxAutoTime();
	}

	protected abstract int getDefaultMaxAutoPlays();

	protected abstract int getDefaultMaxAutoTime();

	private Set<String> getAvailableSkuSet()
	{
		boolean premiumAndItemsOffered = ConfigurationManager.getConstants()
				.map( Constants::isPremiumEnabled )
				.orElse( false ) && nonNull( getValue() );

		if ( premiumAndItemsOffered )
		{
			boolean hasVideoPremium = UserInfoLiveData.isPremiumUser();
			boolean hasRadioPremium = UserInfoLiveData.isPremiumRadioUser();

			return StreamSupport.stream( getValue().getProducts() )
					.filter( product -> ( product.isRadio() && !hasRadioPremium ) || ( product.isVideo() && !hasVideoPremium ) )
					.map( Product::getSku )
					.collect( Collectors.toSet() );
		}
		else
		{
			return Collections.emptySet();
		}
	}

	public Stream<Product> checkAvailableProducts( List<CODESContentObject> products )
	{
		Set<String> availableSkuSet = getAvailableSkuSet();

		return StreamSupport.stream( products )
				.map( object -> ( Product ) object )
				.filter( product -> availableSkuSet.contains( product.getSku() ) );
	}

	public void selectProduct( @Nullable Product product )
	{
		selectedProduct = product;
	}

	@Nullable
	public Product getSelectedProduct()
	{
		return selectedProduct;
	}
}
