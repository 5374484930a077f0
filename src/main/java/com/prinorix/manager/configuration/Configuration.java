/*
 * Root of the parsed configuration. It groups the color scheme, social settings, refresh interval,
 * sections and menu, plus keyed maps of services, categories, forms and requests. Each field is
 * tied by @PListField to the key named in its annotation. Most getters return the stored value
 * untouched, so an absent key comes back as null. Only the section list and the social block
 * handle that case, as an empty list and an Optional.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.manager.configuration.forms.Form;
import com.prinorix.manager.configuration.plist.PListField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java8.util.Optional;

public final class Configuration extends BaseConfigEntity {
	
	@PListField("scheme")
	private Scheme scheme;
	
	@PListField("social")
	private ConfigSocial social;
	
	/**
	 * Boxed so that a missing key stays null instead of becoming 0, and getRefreshInterval passes
	 * that null on to callers.
	 */
	@PListField("refresh_interval")
	private Integer refreshInterval;
	
	/**
	 * listOf names the element class of the list; mapOf on the map fields below names the value
	 * class, with String keys.
	 */
	@PListField(listOf = Section.class, value = "sections")
	private List<Section> sections;
	
	@PListField(listOf = MenuItem.class, value = "menu")
	private List<MenuItem> menu;

	@PListField(mapOf = Service.class, value = "services")
	private Map<String, Service> services;
	
	@PListField("authentication")
	private Authentication authentication;
	
	@PListField("authentication_web_example")
	private AuthenticationWebExample authenticationWebExample;
	
	@PListField(mapOf = Category.class, value = "categories")
	private Map<String, Category> categories;
	
	@PListField(mapOf = Form.class, value = "forms")
	private Map<String, Form> forms;

	@PListField(mapOf = Request.class, value = "requests")
	private Map<String, Request> requests;
	
	/**
	 * Left boxed, and isLevelLockEnabled returns it as is, so unboxing a missing value at the call
	 * site throws NullPointerException.
	 */
	@PListField("level_lock_enabled")
	private Boolean levelLockEnabled;
	
	/**
	 * A String-to-String map of parameters; getPassthroughParams returns null when the key is
	 * absent, not an empty map.
	 */
	@PListField(mapOf = String.class, value = "passthrough_params")
	private Map<String,String> passthroughParams;
	
	@PListField("launch_parameters")
	private LaunchParameters launchParameters;

	@PListField("routing_protocol")
	private String routingProtocol;

	public void setRoutingProtocol( String routingProtocol ) {
		this.routingProtocol = routingProtocol;
	}

	public String getRoutingProtocol() {
		return routingProtocol;
	}

	public void setRequests( Map<String, Request> requests ) {
		this.requests = requests;
	}

	public Map<String, Request> getRequests() {
		return requests;
	}
	
	public void setSections( List<Section> sections ) {
		this.sections = sections;
	}
	
	/**
	 * A null list yields a new empty ArrayList on each call, and that list is not stored, so items
	 * added to it never reach this configuration. A set list is returned itself, so changes to it
	 * do.
	 */
	@NonNull
	public List<Section> getSections() {
		if (sections == null) {
			return new ArrayList<>();
		}
		return sections;
	}
	
	public void setMenu( List<MenuItem> menu ) {
		this.menu = menu;
	}
	
	public List<MenuItem> getMenu() {
		return menu;
	}
	
	public void setServices( Map<String,Service> services ) {
		this.services = services;
	}
	
	public Map<String,Service> getServices() {
		return services;
	}

	public void setAuthentication( Authentication authentication ) {
		this.authentication = authentication;
	}
	
	public Authentication getAuthentication() {
		return authentication;
	}
	
	public void setAuthenticationWebExample( AuthenticationWebExample authenticationWebExample ) {
		this.authenticationWebExample = authenticationWebExample;
	}
	
	public AuthenticationWebExample getAuthenticationWebExample() {
		return authenticationWebExample;
	}
	
	public void setCategories( Map<String,Category> categories ) {
		this.categories = categories;
	}
	
	public Map<String,Category> getCategories() {
		return categories;
	}

	public void setScheme(Scheme scheme) {
		this.scheme = scheme;
	}

	public Scheme getScheme() {
		return scheme;
	}
	
	public void setRefreshInterval( Integer interval ) {
		this.refreshInterval = interval;
	}
	
	@Nullable
	public Integer getRefreshInterval() {
		return refreshInterval;
	}
	
	public void setForms( Map<String,Form> forms ) {
		this.forms = forms;
	}
	
	public Map<String,Form> getForms() {
		return forms;
	}
	
	public void setSocial( ConfigSocial social ) {
		this.social = social;
	}
	
	/**
	 * Wraps the possibly absent social block so callers have to handle the missing case
	 * explicitly.
	 */
	public Optional<ConfigSocial> getSocial() {
		return Optional.ofNullable(social);
	}

	@Nullable
	public LaunchParameters getLaunchParameters() {
		return launchParameters;
	}

	public void setLaunchParameters(@Nullable LaunchParameters launchParameters) {
		this.launchParameters = launchParameters;
	}

	@Nullable
	public Boolean isLevelLockEnabled() {
		return levelLockEnabled;
	}

	public void setLevelLockEnabled(Boolean levelLockEnabled) {
		this.levelLockEnabled = levelLockEnabled;
	}

	public void setPassthroughParams( Map<String,String> passthroughParams ) {
		this.passthroughParams = passthroughParams;
	}

	@Nullable
	public Map<String,String> getPassthroughParams() {
		return passthroughParams;
	}
}
