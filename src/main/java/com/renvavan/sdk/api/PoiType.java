/*
 * Lists the point-of-interest kinds used as PoiClickInfo's type; it adds no fields or methods
 * beyond those every Java enum has.
 */
package com.renvavan.sdk.api;

public enum PoiType {
    PARK,
    MOUNTAINHUT,
    CAMPINGSITE,
    MOUNTAIN,
    GLACIER,
    VIEWPOINT,
    PICNICSITE,
    WATERFALL,
    LAKE,
    SWIMMINGAREA,
    BEACH,
    PARKING,
    DRINKINGWATER,
    RANGERSTATION,
    TOILETS,
    RAILWAYSTATION,
    LIGHTRAILSTATION,
    METROSTATION,
    BUSSTOP,
    RESTAURANTCAFE,
    HOTEL,
    CITY,
    TOWN,
    VILLAGE,
    HAMLET,
    ADVENTUREDESTINATION;

}
