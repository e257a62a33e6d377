package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3
  implements u2c9.u2ca
{
  private AppsFlyerLib lib;
  private Map attributionData;
  private WeakReference contextRef;
  
  AppsFlyerLib$3(AppsFlyerLib lib, Map attributionData, WeakReference contextRef)
  {
    this.lib = lib;
    this.attributionData = attributionData;
    this.contextRef = contextRef;
  }
  
  @Override
  public final void ˎ(Map<String, String> map)
  {
    for (String str : map.keySet()) {
      this.attributionData.put(str, map.get(str));
    }
    saveDeepLinkAttribution(this.attributionData);
    AppsFlyerLib.access$8700(this.attributionData);
  }
  
  @Override
  public final void ˎ(String message)
  {
    if (AppsFlyerLib.ˏॱ != null)
    {
      saveDeepLinkAttribution(this.attributionData);
      AppsFlyerLib.ˏॱ.onAttributionFailure(message);
    }
  }
  
  private void saveDeepLinkAttribution(Map<String, String> data)
  {
    if (this.contextRef.get() != null)
    {
      AppsFlyerLib.ˋ((Context)this.contextRef.get(), "deeplinkAttribution", new JSONObject(data).toString());
    }
  }
}
