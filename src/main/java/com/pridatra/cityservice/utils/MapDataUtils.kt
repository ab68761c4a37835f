/*
 * Loads bundled JSON assets and parses them with Gson into lists of place and line event models.
 * Every loader reads its file through getJson, which returns an empty string when the asset cannot
 * be read. getEventWithStationName picks a line's event file from the line name, then formats the
 * matching station's event in parentheses.
 */
package com.pridatra.cityservice.utils

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pridatra.cityservice.bean.FoodModel
import com.pridatra.cityservice.bean.LineEventModel

import java.io.IOException

object MapDataUtils {
    fun getFoods(context: Context): List<FoodModel> {
        return Gson().fromJson(getJson("food.json", context) , object : TypeToken<List<FoodModel>>(){}.type)
    }
    fun getScenics(context: Context): List<FoodModel> {
        return Gson().fromJson(getJson("scenic.json", context) , object : TypeToken<List<FoodModel>>(){}.type)
    }
    fun getParks(context: Context): List<FoodModel> {
        return Gson().fromJson(getJson("park.json", context) , object : TypeToken<List<FoodModel>>(){}.type)
    }
    fun getWCs(context: Context): List<FoodModel> {
        return Gson().fromJson(getJson("wc.json", context) , object : TypeToken<List<FoodModel>>(){}.type)
    }
    fun getEvent(context: Context, fileName: String): List<LineEventModel> {
        return Gson().fromJson(getJson(fileName, context), object : TypeToken<List<LineEventModel>>(){}.type)
    }
    /**
     * 读取asset目录下文件。
     *
     * @return content
     */
    fun getJson(fileName: String, context: Context): String {
        return try {
            //通过资源管理器打开文件并读取
            val stream = context.assets.open(fileName)
            // The buffer is sized from available() and filled by a single read call, so the whole
            // asset is taken as one chunk before it is decoded as UTF-8.
            val bytes = ByteArray(stream.available())
            stream.read(bytes)
            stream.close()
            String(bytes, Charsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }


    fun getEventWithStationName(context: Context, lineName: String, name: String): String {
        // Branches are checked in order and the first match wins. A line name containing none of
        // the listed line numbers gets an empty list, so the method returns an empty string.
        val events = when {
            lineName.contains("1号线") -> {
                getEvent(context, "line1_event.json")
            }
            // 环线名称也包含"2号线"，需先判断
            lineName.contains("2号线环线") -> {
                getEvent(context, "line2_loop_event.json")
            }
            lineName.contains("2号线") -> {
                getEvent(context, "line2_event.json")
            }
            lineName.contains("3号线") -> {
                getEvent(context, "line3_event.json")
            }
            lineName.contains("4号线") -> {
                getEvent(context, "line4_event.json")
            }
            else -> {
                mutableListOf()
            }
        }
        // The result is non-empty only when a station with exactly this name exists and its event
        // is not empty. For example, an event X gives "(X)", while an unknown station or an empty
        // event gives "".
        if (events.firstOrNull { it.name == name } != null && events.firstOrNull { it.name == name }?.event?.isNotEmpty() == true) {
            return "(" + (events.firstOrNull { it.name == name }?.event
                ?: "") + ")"
        }
        return ""
    }
}
