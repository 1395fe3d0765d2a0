/*
 * Thin wrappers over Gson that map JSON to and from objects, creating a new Gson on each call.
 */
package com.mivono.parking.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivono.parking.bean.CarPort;
import com.mivono.parking.bean.ChePai;
import com.mivono.parking.bean.ImageUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :<br/>
 * Json处理Bean
 */
public class GsonUtil {
    public static String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }


    public static <T> T getBean(String Json, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(Json, clazz);
    }

    public static ArrayList<ImageUrl> getImageUrl(String Json){

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List element type, which a plain class
        // literal would lose to erasure; Gson builds an ArrayList for a List type.
        Type type = new TypeToken<List<ImageUrl>>(){}.getType();

        return gson.fromJson(Json, type);
    }


    public static ArrayList<ChePai> getChePais(String Json){

        ArrayList<ChePai> list = new ArrayList<>();
        Gson gson = new Gson();

        // Gson returns null for empty input, so the list then stays empty; the JSON is parsed
        // twice, once for the check and once for the result.
        if (gson.fromJson(Json, new TypeToken<List<ChePai>>(){}.getType()) != null)
            list = gson.fromJson(Json, new TypeToken<List<ChePai>>(){}.getType());

        return list;
    }

    public static ArrayList<CarPort> getCarPorts(String Json){

        ArrayList<CarPort> list = new ArrayList<>();
        Gson gson = new Gson();

        if (gson.fromJson(Json, new TypeToken<List<CarPort>>(){}.getType()) != null)
            list = gson.fromJson(Json, new TypeToken<List<CarPort>>(){}.getType());

        return list;
    }


}
