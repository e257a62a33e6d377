package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3
  implements u2c9.u2ca
{
  private AppsFlyerLib ˏ;
  private Map ˊ;
  private WeakReference ॱ;
  
  AppsFlyerLib$3(AppsFlyerLib lib, Map attributionData, WeakReference contextRef)
  {
    this.ˏ = lib;
    this.ˊ = attributionData;
    this.ॱ = contextRef;
  }
  
  @Override
  public final void ˎ(Map<String, String> map)
  {
    for (String str : map.keySet()) {
      this.ˊ.put(str, map.get(str));
    }
    ॱ(this.ˊ);
    AppsFlyerLib.access$8700(this.ˊ);
  }
  
  @Override
  public final void ˎ(String message)
  {
    if (com.appsflyer.AppsFlyerLib.ˏॱ != null)
    {
      ॱ(this.ˊ);
      com.appsflyer.AppsFlyerLib.ˏॱ.onAttributionFailure(message);
    }
  }
  
  private void ॱ(Map<String, String> data)
  {
    if (this.ॱ.get() != null)
    {
      JSONObject jsonObject = new JSONObject(data);
      String json = jsonObject.toString();
      AppsFlyerLib.ˋ((Context)this.ॱ.get(), "deeplinkAttribution", json);
    }
  }
}
