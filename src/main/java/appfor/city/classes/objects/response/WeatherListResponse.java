/*
 * Carries a list of Weather entries as data, starting as an empty list.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Weather;

import java.util.ArrayList;
import java.util.List;

public class WeatherListResponse extends ResponseObject {
    public List<Weather> data = new ArrayList<>();
}
