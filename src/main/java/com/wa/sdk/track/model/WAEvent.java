/*
 * Describes one tracking event that can be reported to several channels, each named by a string
 * key. Each channel can override the event name, the numeric value and the parameter map, and can
 * be switched off. The Builder collects defaults and per-channel overrides, and build copies them
 * into a WAEvent. The getChannel methods then resolve a channel's setting by looking up its
 * override and, for name and value, falling back to the default. track hands the whole event to
 * WATrackProxy.trackEvent.
 */
package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <p>
 * 1.可以配置每个渠道 上传的事件名称
 * 2.可以配置每个渠道上传的数值
 * 3.可以配置不同渠道的不同的参数
 * 4.可以配置每个渠道的开关
 * <p>
 */
public class WAEvent {

    private String defaultEventName;
    /**
     * Used for any channel without its own entry in valueMap.
     */
    private float defaultValue=0.0f;
    private Map<String,Object> defaultEventValues=new HashMap<>();

    /**
     * Channels missing from this map count as enabled; the Builder only ever stores false here.
     */
    private Map<String,Boolean> channelSwitchMap=new HashMap<>();
    private Map<String,String> eventNameMap=new HashMap<>();
    private Map<String,Float> valueMap=new HashMap<>();
    /**
     * Per-channel parameter maps; unlike name and value, a missing channel does not fall back to
     * defaultEventValues here.
     */
    private Map<String,Map<String,Object>> eventValueMap=new HashMap<>();

    /**
     * Leaves the Builder, through the protected constructor, as the way to create an event.
     */
    private WAEvent(){}

    /**
     * putAll copies the builder's top-level maps, but the inner per-channel maps of eventValueMap
     * are the same objects the builder holds, so later builder edits to an existing channel also
     * show up in this event.
     */
    protected WAEvent(Builder builder){
        this.defaultEventName=builder.defaultEventName;
        this.defaultValue=builder.defaultValue;
        this.defaultEventValues.putAll(builder.defaultEventValues);

        this.channelSwitchMap.putAll(builder.channelSwitchMap);
        this.eventNameMap.putAll(builder.eventNameMap);
        this.valueMap.putAll(builder.valueMap);
        this.eventValueMap.putAll(builder.eventValueMap);
    }

    /**
     * Example: after disableChannel("a"), "a" gives false while "b" and a null key give true.
     */
    public boolean isChannelEnabled(String channelKey){
       if(channelKey == null){
           return true;
       }else{
           if(channelSwitchMap.containsKey(channelKey)){
               return channelSwitchMap.get(channelKey);
           }else{
               return true;
           }
       }
    }

    /**
     * Returns the override when the channel has an entry, even if that entry is null; otherwise
     * defaultEventName.
     */
    public String getChannelEventName(String channelKey){
        String eventName;
        if(eventNameMap.containsKey(channelKey)){
            eventName=eventNameMap.get(channelKey);
        }else{
            eventName=defaultEventName;
        }
        return eventName;
    }

    /**
     * Returns null rather than the default map when the channel has no parameters; defaults are
     * read separately through getDefaultEventValues.
     */
    public Map<String,Object> getChannelEventValues(String channelKey){
        if(eventValueMap.containsKey(channelKey)){
            return eventValueMap.get(channelKey);
        }else {
            return null;
        }
    }

    /**
     * Example: setDefaultValue(1.5f) and setChannelValue("a", 3f) make "a" give 3.0 and every
     * other channel give 1.5.
     */
    public float getChannelValue(String channelKey){
        if(valueMap.containsKey(channelKey)){
            return valueMap.get(channelKey);
        }else{
            return defaultValue;
        }
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    /**
     * Returns the internal map itself, so a caller's changes alter this event.
     */
    public Map<String, Object> getDefaultEventValues() {
        return defaultEventValues;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    /**
     * True whenever the channel has no name override, even if an override would equal the default
     * name.
     */
    public boolean isDefaultEventName(String channelKey){
        if(eventNameMap.containsKey(channelKey)){
            return false;
        }else{
            return true;
        }
    }

    public void track(Context context){
        WATrackProxy.trackEvent(context,this);
    }

    /**
     * Every setter returns this for chaining; each channel-keyed setter ignores a null channel
     * key.
     */
    public static class Builder{
        private String defaultEventName;
        private float defaultValue=0.0f;
        private Map<String,Object> defaultEventValues=new HashMap<>();

        private Map<String,Boolean> channelSwitchMap=new HashMap<>();
        private Map<String,String> eventNameMap=new HashMap<>();
        private Map<String,Float> valueMap=new HashMap<>();
        private Map<String,Map<String,Object>> eventValueMap=new HashMap<>();

        public Builder setDefaultEventName(String defaultEventName) {
            this.defaultEventName = defaultEventName;
            return this;
        }

        public Builder setDefaultValue(float value){
            this.defaultValue=value;
            return this;
        }

        /**
         * There is no matching enable method; a channel switched off here stays off in every event
         * this builder produces.
         */
        public Builder disableChannel(String channelKey){
            if(channelKey == null){
                return this;
            }
            channelSwitchMap.put(channelKey,false);
            return this;
        }

        public Builder setChannelEventName(String channelKey,String name){
            if(channelKey == null){
                return this;
            }
            eventNameMap.put(channelKey,name);
            return this;
        }

        public Builder setChannelValue(String channelKey,float value){
            if(channelKey == null){
                return this;
            }
            valueMap.put(channelKey,value);
            return this;
        }

        /**
         * Creates the channel's map on first use and adds to it afterwards; a repeated key
         * replaces the earlier value.
         */
        public Builder addChannelEventValue(String channelKey,String key,Object value){
            if(channelKey == null){
                return this;
            }
            if(eventValueMap.containsKey(channelKey)){
                eventValueMap.get(channelKey).put(key,value);
            }else{
                Map<String,Object> map=new HashMap<>();
                map.put(key,value);
                eventValueMap.put(channelKey,map);
            }
            return this;
        }

        /**
         * Merges into any map already present for the channel instead of replacing it.
         */
        public Builder setChannelEventValues(String channelKey,Map<String,Object> eventValues){
            if(channelKey == null){
                return this;
            }
            if(eventValueMap.containsKey(channelKey)){
                eventValueMap.get(channelKey).putAll(eventValues);
            }else{
                Map<String,Object> map=new HashMap<>();
                map.putAll(eventValues);
                eventValueMap.put(channelKey,map);
            }
            return this;
        }


        public Builder addDefaultEventValue(String key,Object value){
            defaultEventValues.put(key,value);
            return this;
        }

        /**
         * Null or empty input is ignored; otherwise entries are merged over the current defaults.
         */
        public Builder setDefaultEventValues(Map<String,Object> eventValues){
            if(eventValues!=null && !eventValues.isEmpty()){
                defaultEventValues.putAll(eventValues);
            }
            return this;
        }



        /**
         * Each call creates a new event from the builder's current state.
         */
        public WAEvent build(){
            return new WAEvent(this);
        }
    }
}
