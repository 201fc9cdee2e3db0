/*
 * Holds a fixed table of named places with their latitude and longitude, and offers three ways to
 * read it. A static block fills a HashMap from keys shaped as "COUNTRY > Place" or "US > STATE >
 * Place" to a Pair whose first element is latitude and second is longitude, in degrees, with south
 * and west negative. A separate String array lists the same keys in a fixed order.
 * getSortedLocationNames hands out that array, get does an exact lookup in the map, and
 * getPartialMatch walks the array and joins each key containing a search text with its map value.
 * The class writes both structures only while it is being initialised, so every lookup depends on
 * the two copies of each key being spelled identically.
 */
package com.alnotec.common.geo;

import com.alnotec.common.Pair;
import com.alnotec.common.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state lives in two static fields built once when the class is initialised, and every method
 * only reads them, without locking. The map is a plain HashMap, but the JVM completes static
 * initialisation before any thread can call a method here, so the puts below are finished before
 * the first lookup.
 */
public class Countries {

   // maps country name to lat and long
   private static HashMap<String, Pair<Float, Float>> countryMap = new HashMap<>();

   static {
      // Static initialisers run in textual order, so this block runs after countryMap has been
      // given its empty HashMap and before the countries array is built. Each put boxes the two
      // float literals into Float through Pair.of. A repeated key replaces the earlier value
      // instead of adding a second entry. Kabul has positive latitude and longitude, so it lies
      // north of the equator and east of Greenwich.
      countryMap.put("AFGHANISTAN > Kabul", Pair.of(34.583332f,69.2f));
      // Algiers has longitude 3.05, just east of the prime meridian. Positive longitudes up to 180
      // mean east and negative ones down to -180 mean west, so the sign alone moves a point to the
      // other side of Greenwich: 3.05 here, -3.05 for the same distance west.
      countryMap.put("ALGERIA > Algiers", Pair.of(36.766666f,3.05f));
      // Both southern and western hemispheres give negative values, so Buenos Aires is stored as
      // (-34.583332, -58.483334). getPartialMatch("ARGENTINA") returns this entry and the next
      // two, in array order, because all three keys start with that label.
      countryMap.put("ARGENTINA > Buenos Aires", Pair.of(-34.583332f,-58.483334f));
      countryMap.put("ARGENTINA > Cordoba", Pair.of(-31.366667f,-64.25f));
      countryMap.put("ARGENTINA > Tucuman", Pair.of(-26.833332f,-65.166664f));
      // A float holds about seven significant digits. For magnitudes between 32 and 64 the gap
      // between neighbouring floats is 2^-18, about 3.8e-6 degrees or roughly 0.4 m of latitude.
      // The stored -34.933334 is therefore the float nearest the literal, not an exact decimal.
      countryMap.put("AUSTRALIA > Adelaide", Pair.of(-34.933334f,138.58333f));
      // AUSTRALIA contains the letters "US" (A-U-S), so all seven Australian keys come back from
      // getPartialMatch("US") together with the United States entries. Searching for "US > ", with
      // the separator and its trailing space, leaves them out.
      countryMap.put("AUSTRALIA > Alice Springs", Pair.of(-23.8f,133.88333f));
      // Longitudes with magnitudes between 128 and 256, such as 153.03334, have a float step of
      // 2^-16, about 1.5e-5 degrees or about 1.7 m at the equator. A literal with more decimals
      // would round to the same stored value.
      countryMap.put("AUSTRALIA > Brisbane", Pair.of(-27.466667f,153.03334f));
      countryMap.put("AUSTRALIA > Darwin", Pair.of(-12.466667f,130.85f));
      countryMap.put("AUSTRALIA > Melbourne", Pair.of(-37.816666f,144.96666f));
      countryMap.put("AUSTRALIA > Perth", Pair.of(-31.95f,115.85f));
      countryMap.put("AUSTRALIA > Sydney", Pair.of(-33.86667f,151.2f));
      // AUSTRIA also contains "US" (A-U-S), so Vienna is part of any getPartialMatch("US") result.
      // The country part of a key is upper case and the place part mixed case, and contains
      // compares case-sensitively, so the case of a search text decides which part it can hit.
      countryMap.put("AUSTRIA > Vienna", Pair.of(48.25f,16.366667f));
      // The parenthesised text is part of the key. get("AZORES > Lajes") returns null, and only
      // the full "AZORES > Lajes (Terceira)" finds the pair. getPartialMatch("Lajes") still finds
      // it, because only a substring has to match.
      countryMap.put("AZORES > Lajes (Terceira)", Pair.of(38.75f,-27.083332f));
      countryMap.put("BAHAMAS > Nassau", Pair.of(25.083332f,-77.35f));
      countryMap.put("BANGLADESH > Chittagong", Pair.of(22.35f,91.833336f));
      countryMap.put("BELGIUM > Brussels", Pair.of(50.8f,4.35f));
      // The second part of a key is a place label, not always a city name. getPartialMatch("AFB")
      // returns this entry together with every other label that contains those three capitals,
      // most of them under US states.
      countryMap.put("BERMUDA > Kindley AFB", Pair.of(33.36667f,-64.683334f));
      // -16.5 is exact in binary, while -68.15 is stored as the nearest float. That float widened
      // to double is not equal to the double literal -68.15, so any comparison has to use the
      // float literal -68.15f.
      countryMap.put("BOLIVIA > La Paz", Pair.of(-16.5f,-68.15f));
      // Belem at -1.45 lies just south of the equator. All latitudes in this table fall within
      // -90..90 and all longitudes within -180..180, so reading them needs no range wrapping.
      countryMap.put("BRAZIL > Belem", Pair.of(-1.45f,-48.483334f));
      countryMap.put("BRAZIL > Belo Horizonte", Pair.of(-19.933332f,-43.95f));
      countryMap.put("BRAZIL > Brasilia", Pair.of(-15.866667f,-47.916668f));
      countryMap.put("BRAZIL > Curitiba", Pair.of(-25.416668f,-49.283333f));
      countryMap.put("BRAZIL > Fortaleza", Pair.of(-3.766667f,-38.55f));
      countryMap.put("BRAZIL > Porto Alegre", Pair.of(-30.033333f,-51.216667f));
      countryMap.put("BRAZIL > Recife", Pair.of(-8.066667f,-34.88333f));
      // The key has a capital D in "De". contains is case-sensitive, so getPartialMatch("Rio de
      // Janeiro") returns an empty list, while "Rio De" returns this single entry.
      countryMap.put("BRAZIL > Rio De Janeiro", Pair.of(-22.916668f,-43.2f));
      // getPartialMatch("Salvador") returns this entry and "EL SALVADOR > San Salvador", because
      // both place parts contain the mixed-case word. getPartialMatch("SALVADOR") returns only the
      // El Salvador key, through its upper-case country part.
      countryMap.put("BRAZIL > Salvador", Pair.of(-13.0f,-38.5f));
      countryMap.put("BRAZIL > Sao Paulo", Pair.of(-23.55f,-46.63333f));
      // BELIZE is put after the BRAZIL block. HashMap keeps no order, so put order matters only
      // for repeated keys. The countries array repeats this order, and both getSortedLocationNames
      // and getPartialMatch report Belize after Sao Paulo.
      countryMap.put("BELIZE > Belize", Pair.of(17.516666f,-88.183334f));
      countryMap.put("BULGARIA > Sofia", Pair.of(42.7f,23.333332f));
      // Both BURMA keys share the country label, so getPartialMatch("BURMA") yields two pairs,
      // Mandalay first and then Rangoon, following the array.
      countryMap.put("BURMA > Mandalay", Pair.of(21.983334f,96.1f));
      countryMap.put("BURMA > Rangoon", Pair.of(16.783333f,96.15f));
      countryMap.put("CAMBODIA > Phnom Penh", Pair.of(11.55f,104.85f));
      // At -53.166668, Punta Arenas has the smallest latitude in the table. All other southern
      // entries, such as Christchurch at -43.533333, lie nearer the equator.
      countryMap.put("CHILE > Punta Arenas", Pair.of(-53.166668f,-70.9f));
      countryMap.put("CHILE > Santiago", Pair.of(-33.45f,-70.7f));
      countryMap.put("CHILE > Valparaiso", Pair.of(-33.016666f,-71.63333f));
      countryMap.put("CHINA > Chongquing", Pair.of(29.55f,106.55f));
      countryMap.put("CHINA > Shanghai", Pair.of(31.2f,121.433334f));
      countryMap.put("COLOMBIA > Baranquilla", Pair.of(10.983333f,-74.8f));
      // get("COLOMBIA > Bogota") returns the Pair object stored here, (4.6, -74.083336).
      // HashMap.get hands back the stored reference, so every call for this key yields the same
      // object.
      countryMap.put("COLOMBIA > Bogota", Pair.of(4.6f,-74.083336f));
      countryMap.put("COLOMBIA > Cali", Pair.of(3.416667f,-76.5f));
      countryMap.put("COLOMBIA > Medellin", Pair.of(6.216667f,-75.6f));
      // Brazzaville (-4.25, 15.25) and "ZAIRE > Kinshasa (Leopoldville)" (-4.333333, 15.3) differ
      // by only 0.083333 in latitude and 0.05 in longitude, about 9 km and 5.5 km. The map still
      // keeps them apart, because entries are told apart by key, never by coordinates.
      countryMap.put("CONGO > Brazzaville", Pair.of(-4.25f,15.25f));
      // getPartialMatch("CUBA") returns Guantanamo Bay and Havana, and no other key contains that
      // upper-case text.
      countryMap.put("CUBA > Guantanamo Bay", Pair.of(19.9f,-75.15f));
      countryMap.put("CUBA > Havana", Pair.of(23.133333f,-82.35f));
      countryMap.put("CZECHOSLOVAKIA > Prague", Pair.of(50.083332f,14.416667f));
      countryMap.put("DENMARK > Copenhagen", Pair.of(55.683334f,12.55f));
      // Multi-word country names contain spaces, so splitting a key on a single space breaks the
      // country apart. Splitting on " > " gives ["DOMINICAN REPUBLIC", "Santo Domingo"].
      countryMap.put("DOMINICAN REPUBLIC > Santo Domingo", Pair.of(18.483334f,-69.9f));
      // Whole-degree values such as -2.0 are stored exactly, so a test against -2.0f is true. A
      // value like -79.88333 is only the nearest float.
      countryMap.put("EQUADOR > Guayaquil", Pair.of(-2.0f,-79.88333f));
      // Quito lies less than a quarter degree south. Rounding -0.216667 to whole degrees gives 0
      // and drops the sign that places it in the southern hemisphere.
      countryMap.put("EQUADOR > Quito", Pair.of(-0.216667f,-78.53333f));
      countryMap.put("EGYPT > Cairo", Pair.of(29.866667f,31.333332f));
      countryMap.put("EL SALVADOR > San Salvador", Pair.of(13.7f,-89.21667f));
      countryMap.put("ETHIOPIA > Addis Ababa", Pair.of(9.03333f,38.75f));
      countryMap.put("ETHIOPIA > Asmara", Pair.of(15.283333f,38.916668f));
      // At 60.166668 north, one degree of longitude covers about 55 km (111 km times cos 60.17,
      // about 0.497). The same degree covers about 111 km at the equator, so longitude differences
      // here shrink by about half on the ground.
      countryMap.put("FINLAND > Helsinki", Pair.of(60.166668f,24.95f));
      countryMap.put("FRANCE > Lyon", Pair.of(45.7f,4.783333f));
      countryMap.put("FRANCE > Marseilles", Pair.of(43.3f,5.383333f));
      countryMap.put("FRANCE > Nantes", Pair.of(47.25f,-1.566667f));
      countryMap.put("FRANCE > Nice", Pair.of(43.7f,7.266667f));
      // FRANCE has six keys, and getPartialMatch("FRANCE") returns all six. "FRENCH GUIANA >
      // Cayenne" is not among them, since its text does not contain "FRANCE". "MARTINIQUE > Fort
      // De France" is also left out, because its "France" is mixed case.
      countryMap.put("FRANCE > Paris", Pair.of(48.816666f,2.483333f));
      countryMap.put("FRANCE > Strasbourg", Pair.of(48.583332f,7.766667f));
      countryMap.put("FRENCH GUIANA > Cayenne", Pair.of(4.933333f,-52.45f));
      // "(West)" belongs to the key, so get("GERMANY > Berlin") returns null.
      // getPartialMatch("Berlin") returns this entry and "US > NEW HAMPSHIRE > Berlin", in that
      // order.
      countryMap.put("GERMANY > Berlin (West)", Pair.of(52.45f,13.3f));
      countryMap.put("GERMANY > Hamburg", Pair.of(53.55f,9.966667f));
      countryMap.put("GERMANY > Hannover", Pair.of(52.4f,9.666667f));
      countryMap.put("GERMANY > Mannheim", Pair.of(49.566666f,8.466667f));
      countryMap.put("GERMANY > Munich", Pair.of(48.15f,11.566667f));
      // Accra's longitude -0.2 lies between -1 and 0. Casting it to int gives 0 and loses the west
      // sign, so the value has to stay a float wherever the hemisphere matters.
      countryMap.put("GHANA > Accra", Pair.of(5.55f,-0.2f));
      // The country label and the place label are the same word in different case.
      // getPartialMatch("Gibraltar") matches through the place part and "GIBRALTAR" through the
      // country part. Either way the result is this one key.
      countryMap.put("GIBRALTAR > Gibraltar", Pair.of(36.15f,-5.366667f));
      // Athens appears under GREECE, US > GEORGIA, US > OHIO and US > TENNESSEE.
      // getPartialMatch("Athens") therefore returns four pairs in that array order, and only the
      // full key picks one of them through get.
      countryMap.put("GREECE > Athens", Pair.of(37.966667f,23.716667f));
      countryMap.put("GREECE > Thessaloniki", Pair.of(40.61667f,22.95f));
      countryMap.put("GREENLAND > Narsarssuaq", Pair.of(61.183334f,-45.416668f));
      countryMap.put("GUATEMALA > Guatemala City", Pair.of(14.616667f,-90.51667f));
      countryMap.put("GUYANA > Georgetown", Pair.of(6.833333f,-58.2f));
      countryMap.put("HAITI > Port Au Prince", Pair.of(18.55f,-72.333336f));
      countryMap.put("HONDURAS > Tegucigalpa", Pair.of(14.1f,-87.21667f));
      // The two halves of the key differ only in case. getPartialMatch("Hong Kong") hits the place
      // part and getPartialMatch("HONG KONG") hits the country part, and each returns this single
      // key.
      countryMap.put("HONG KONG > Hong Kong", Pair.of(22.3f,114.166664f));
      countryMap.put("HUNGARY > Budapest", Pair.of(47.516666f,19.033333f));
      // At 64.13333 north, one degree of longitude covers about 48.6 km (111.3 km times cos 64.13,
      // about 0.436), less than half its width at the equator.
      countryMap.put("ICELAND > Reykjavik", Pair.of(64.13333f,-21.933332f));
      // INDIA has seven keys, but getPartialMatch("INDIA") also returns every "US > INDIANA > "
      // key, because "INDIANA" contains "INDIA". Searching for "INDIA > ", with the separator,
      // limits the result to these seven.
      countryMap.put("INDIA > Ahmenabad", Pair.of(23.033333f,72.583336f));
      countryMap.put("INDIA > Bangalore", Pair.of(12.95f,77.61667f));
      countryMap.put("INDIA > Bombay", Pair.of(18.9f,72.816666f));
      countryMap.put("INDIA > Calcutta", Pair.of(22.533333f,88.333336f));
      countryMap.put("INDIA > Madras", Pair.of(13.066667f,80.25f));
      countryMap.put("INDIA > Nagpur", Pair.of(21.15f,79.11667f));
      // "New" is mixed case here, so this key is not in getPartialMatch("NEW"). That search
      // matches only upper-case labels: NEW ZEALAND, PAPUA NEW GUINEA, and the US states NEW
      // HAMPSHIRE, NEW JERSEY and NEW YORK.
      countryMap.put("INDIA > New Delhi", Pair.of(28.583332f,77.2f));
      // INDONESIA does not contain "INDIA" (its fourth letter is O), so the six INDONESIA keys
      // stay out of an "INDIA" search even though the spellings start alike.
      countryMap.put("INDONESIA > Djakarta", Pair.of(-6.183333f,106.833336f));
      countryMap.put("INDONESIA > Kupang", Pair.of(-10.166667f,123.566666f));
      countryMap.put("INDONESIA > Makassar", Pair.of(-5.133333f,119.46667f));
      countryMap.put("INDONESIA > Medan", Pair.of(3.583333f,98.683334f));
      countryMap.put("INDONESIA > Palembang", Pair.of(-3.0f,104.76667f));
      countryMap.put("INDONESIA > Surabaya", Pair.of(-7.216667f,112.71667f));
      // getPartialMatch("IRAN") returns the three Iranian keys and none from IRAQ, since the
      // fourth letters differ. "IRA" returns five keys: these three and the two IRAQ ones.
      countryMap.put("IRAN > Abadan", Pair.of(30.35f,48.266666f));
      countryMap.put("IRAN > Meshed", Pair.of(36.283333f,59.6f));
      countryMap.put("IRAN > Tehran", Pair.of(35.683334f,51.416668f));
      countryMap.put("IRAQ > Baghdad", Pair.of(33.333332f,44.4f));
      countryMap.put("IRAQ > Mosul", Pair.of(36.316666f,43.15f));
      // Dublin appears under IRELAND and US > GEORGIA, so getPartialMatch("Dublin") returns two
      // pairs. get needs the full key to choose between them.
      countryMap.put("IRELAND > Dublin", Pair.of(53.36667f,-6.35f));
      countryMap.put("IRELAND > Shannon", Pair.of(52.683334f,-8.916667f));
      countryMap.put("IRIAN BARAT > Manokwari", Pair.of(-0.866667f,134.08333f));
      countryMap.put("ISRAEL > Jerusalem", Pair.of(31.783333f,35.216667f));
      countryMap.put("ISRAEL > Tel Aviv", Pair.of(32.1f,34.783333f));
      countryMap.put("ITALY > Milan", Pair.of(45.45f,9.283333f));
      countryMap.put("ITALY > Naples", Pair.of(40.88333f,14.3f));
      // getPartialMatch("Nap") returns "ITALY > Naples" and "US > CALIFORNIA > Napa", the ITALY
      // key first because it comes earlier in the array.
      countryMap.put("ITALY > Rome", Pair.of(41.8f,12.6f));
      // Magnitudes between 4 and 8, such as 5.316667 and -4.016667, have a float step of 2^-21,
      // about 4.8e-7 degrees, which is finer than the six decimals written here.
      countryMap.put("IVORY COAST > Abidjan", Pair.of(5.316667f,-4.016667f));
      countryMap.put("JAPAN > Fukuoka", Pair.of(33.583332f,130.45f));
      countryMap.put("JAPAN > Sapporo", Pair.of(43.066666f,141.35f));
      countryMap.put("JAPAN > Tokyo", Pair.of(35.683334f,139.76666f));
      countryMap.put("JORDAN > Amman", Pair.of(31.95f,35.95f));
      countryMap.put("KENYA > Nairobi", Pair.of(-1.266667f,36.8f));
      // Both KOREA keys share one label, so getPartialMatch("KOREA") returns Pyongyang and Seoul
      // together. Only the place part tells them apart.
      countryMap.put("KOREA > Pyongyang", Pair.of(39.033333f,125.683334f));
      countryMap.put("KOREA > Seoul", Pair.of(37.566666f,126.96667f));
      countryMap.put("LEBANON > Beirut", Pair.of(33.9f,35.466667f));
      countryMap.put("LIBERIA > Monrovia", Pair.of(6.3f,-10.8f));
      countryMap.put("LIBYA > Benghazi", Pair.of(32.1f,20.066668f));
      countryMap.put("MADAGASCAR > Tananarive", Pair.of(-18.916668f,47.55f));
      countryMap.put("MALAYSIA > Kuala Lumpur", Pair.of(3.116667f,101.7f));
      countryMap.put("MALAYSIA > Penang", Pair.of(5.416667f,100.316666f));
      countryMap.put("MARTINIQUE > Fort De France", Pair.of(14.616667f,-61.083332f));
      countryMap.put("MEXICO > Guadalajara", Pair.of(20.683332f,-103.333336f));
      countryMap.put("MEXICO > Merida", Pair.of(20.966667f,-89.63333f));
      // "Mexico" in mixed case occurs here and in "US > MISSOURI > Mexico", so
      // getPartialMatch("Mexico") returns both. "MEXICO" returns just the five keys with that
      // country label.
      countryMap.put("MEXICO > Mexico City", Pair.of(19.4f,-99.2f));
      countryMap.put("MEXICO > Monterrey", Pair.of(25.666668f,-100.3f));
      countryMap.put("MEXICO > Vera Cruz", Pair.of(19.2f,-96.13333f));
      countryMap.put("MOROCCO > Casablanca", Pair.of(33.583332f,-7.65f));
      countryMap.put("NEPAL > Katmandu", Pair.of(27.7f,85.2f));
      countryMap.put("NETHERLANDS > Amsterdam", Pair.of(52.38333f,4.916667f));
      // Auckland and Wellington share the longitude literal 174.76666, so their longitude Floats
      // are equal under Float.equals, while their latitudes differ by 4.433333 degrees, about 490
      // km. The map keeps them as two entries because their keys differ.
      countryMap.put("NEW ZEALAND > Auckland", Pair.of(-36.85f,174.76666f));
      countryMap.put("NEW ZEALAND > Christchurch", Pair.of(-43.533333f,172.61667f));
      countryMap.put("NEW ZEALAND > Wellington", Pair.of(-41.283333f,174.76666f));
      countryMap.put("NICARAGUA > Managua", Pair.of(12.166667f,-86.25f));
      // Lagos lies north and east, with both values positive. Every literal in this table is a
      // finite float, none NaN or infinite, so arithmetic on the stored values needs no
      // special-value checks.
      countryMap.put("NIGERIA > Lagos", Pair.of(6.45f,3.4f));
      countryMap.put("NORWAY > Bergen", Pair.of(60.4f,5.316667f));
      countryMap.put("NORWAY > Oslo", Pair.of(59.933334f,10.733333f));
      countryMap.put("PAKISTAN > Karachi", Pair.of(24.8f,66.98333f));
      countryMap.put("PAKISTAN > Lahore", Pair.of(31.583332f,74.333336f));
      countryMap.put("PAKISTAN > Peshwar", Pair.of(34.016666f,71.583336f));
      countryMap.put("PANAMA > Panama City", Pair.of(8.966667f,-79.55f));
      countryMap.put("PAPUA NEW GUINEA > Port Moresby", Pair.of(-9.483333f,147.15f));
      countryMap.put("PARAGUAY > Ascuncion", Pair.of(-25.283333f,-57.5f));
      countryMap.put("PERU > Lima", Pair.of(-12.083333f,-77.05f));
      countryMap.put("PHILIPPINES > Manila", Pair.of(14.583333f,120.98333f));
      countryMap.put("POLAND > Krakow", Pair.of(50.066666f,19.95f));
      countryMap.put("POLAND > Warsaw", Pair.of(52.216667f,21.033333f));
      countryMap.put("PORTUGAL > Lisbon", Pair.of(38.716667f,-9.133333f));
      countryMap.put("PUERTO RICO > San Juan", Pair.of(18.483334f,-66.11667f));
      countryMap.put("RUMANIA > Bucharest", Pair.of(44.416668f,26.1f));
      // The RUSSIA label groups 18 keys, among them Alma Ata, Kiev, Minsk, Tashkent and Tbilisi.
      // getPartialMatch("RUSSIA") returns all 18 in array order, starting with Alma Ata.
      countryMap.put("RUSSIA > Alma Ata", Pair.of(43.233334f,76.88333f));
      // RUSSIA contains "US" (R-U-S-S), so every RUSSIA key also appears in getPartialMatch("US"),
      // alongside the AUSTRALIA, AUSTRIA and United States entries.
      countryMap.put("RUSSIA > Archangel", Pair.of(64.55f,40.533333f));
      countryMap.put("RUSSIA > Kaliningrad", Pair.of(54.716667f,20.5f));
      countryMap.put("RUSSIA > Krasnoyarsk", Pair.of(56.016666f,92.95f));
      // Within the RUSSIA block the declared order puts Krasnoyarsk before Kiev. getPartialMatch
      // and getSortedLocationNames report them in that same order, since neither sorts.
      countryMap.put("RUSSIA > Kiev", Pair.of(50.45f,30.5f));
      countryMap.put("RUSSIA > Kharkov", Pair.of(50.0f,36.233334f));
      countryMap.put("RUSSIA > Kuibyshev", Pair.of(53.183334f,50.1f));
      countryMap.put("RUSSIA > Leningrad", Pair.of(59.933334f,30.266666f));
      countryMap.put("RUSSIA > Minsk", Pair.of(53.9f,27.55f));
      countryMap.put("RUSSIA > Moscow", Pair.of(55.766666f,37.666668f));
      countryMap.put("RUSSIA > Odessa", Pair.of(46.483334f,30.733334f));
      countryMap.put("RUSSIA > Petropavlovsk", Pair.of(52.88333f,158.7f));
      countryMap.put("RUSSIA > Rostov on Don", Pair.of(47.216667f,39.716667f));
      countryMap.put("RUSSIA > Sverdlovsk", Pair.of(56.816666f,60.63333f));
      countryMap.put("RUSSIA > Tashkent", Pair.of(41.333332f,69.3f));
      countryMap.put("RUSSIA > Tbilisi", Pair.of(41.716667f,44.8f));
      countryMap.put("RUSSIA > Vladivostok", Pair.of(43.11667f,131.91667f));
      countryMap.put("RUSSIA > Volgograd", Pair.of(48.7f,44.516666f));
      countryMap.put("SAUDI ARABIA > Dhahran", Pair.of(26.283333f,50.15f));
      countryMap.put("SAUDI ARABIA > Jedda", Pair.of(21.466667f,39.166668f));
      countryMap.put("SAUDI ARABIA > Riyadh", Pair.of(24.65f,46.7f));
      countryMap.put("SENEGAL > Dakar", Pair.of(14.7f,-17.483334f));
      countryMap.put("SINGAPORE > Singapore", Pair.of(1.3f,103.833336f));
      countryMap.put("SOMALIA > Mogadiscio", Pair.of(2.033333f,49.316666f));
      // SOUTH AFRICA has three keys, but getPartialMatch("SOUTH") returns 25: these, SOUTH YEMEN,
      // the twelve SOUTH CAROLINA keys and the nine SOUTH DAKOTA keys. "South Bend AP" is excluded
      // because its text is mixed case.
      countryMap.put("SOUTH AFRICA > Cape Town", Pair.of(-33.933334f,18.483334f));
      countryMap.put("SOUTH AFRICA > Johannesburg", Pair.of(-26.183332f,28.05f));
      countryMap.put("SOUTH AFRICA > Pretoria", Pair.of(-25.75f,28.233334f));
      countryMap.put("SOUTH YEMEN > Aden", Pair.of(12.833333f,45.033333f));
      countryMap.put("SPAIN > Barcelona", Pair.of(41.4f,2.15f));
      countryMap.put("SPAIN > Madrid", Pair.of(40.416668f,-3.683333f));
      countryMap.put("SPAIN > Valencia", Pair.of(39.466667f,-0.383333f));
      // getPartialMatch("Colomb") returns only this Colombo key. "COLOMB" returns the four
      // COLOMBIA keys, since the comparison respects case.
      countryMap.put("SRI LANKA > Colombo", Pair.of(6.9f,79.86667f));
      countryMap.put("SUDAN > Khartoum", Pair.of(15.616667f,32.55f));
      countryMap.put("SURINAM > Paramaribo", Pair.of(5.816667f,-55.15f));
      countryMap.put("SWEDEN > Stockholm", Pair.of(59.35f,18.066668f));
      countryMap.put("SWITZERLAND > Zurich", Pair.of(47.38333f,8.55f));
      countryMap.put("SYRIA > Damascus", Pair.of(33.5f,36.333332f));
      countryMap.put("TAIWAN > Tainan", Pair.of(22.95f,120.2f));
      countryMap.put("TAIWAN > Taipei", Pair.of(25.033333f,121.51667f));
      countryMap.put("TANZANIA > Dar es Salaam", Pair.of(-6.833333f,39.3f));
      countryMap.put("THAILAND > Bangkok", Pair.of(13.733333f,100.5f));
      // TRINIDAD is upper case here, while "US > COLORADO > Trinidad" holds the mixed-case word.
      // getPartialMatch("TRINIDAD") returns only Port of Spain, and "Trinidad" returns only the
      // Colorado key.
      countryMap.put("TRINIDAD > Port of Spain", Pair.of(10.666667f,-61.516666f));
      countryMap.put("TUNISIA > Tunis", Pair.of(36.783333f,10.2f));
      countryMap.put("TURKEY > Adana", Pair.of(36.983334f,35.3f));
      countryMap.put("TURKEY > Ankara", Pair.of(39.95f,32.88333f));
      countryMap.put("TURKEY > Istanbul", Pair.of(40.966667f,28.833332f));
      countryMap.put("TURKEY > Izmir", Pair.of(38.433334f,27.166668f));
      // Birmingham appears here and as "US > ALABAMA > Birmingham AP", so
      // getPartialMatch("Birmingham") returns two pairs, this one first.
      countryMap.put("UNITED KINGDOM > Belfast", Pair.of(54.6f,-5.916667f));
      countryMap.put("UNITED KINGDOM > Birmingham", Pair.of(52.483334f,-1.933333f));
      countryMap.put("UNITED KINGDOM > Cardiff", Pair.of(51.466667f,-3.166667f));
      countryMap.put("UNITED KINGDOM > Edinburgh", Pair.of(55.916668f,-3.183333f));
      countryMap.put("UNITED KINGDOM > Glasgow", Pair.of(55.86667f,-4.283333f));
      // The literal -0.0f stores negative zero. It equals 0.0f under ==, but Float.equals and
      // Float.compare treat -0.0f and 0.0f as different, so a boxed comparison against 0.0f
      // returns false for London.
      countryMap.put("UNITED KINGDOM > London", Pair.of(51.483334f,-0.0f));
      // US keys add a state level. "US > ALABAMA > Alexander City" splits on " > " into three
      // parts, while the other keys split into two, so code that wants the place name must take
      // the last part, not the second.
      countryMap.put("US > ALABAMA > Alexander City", Pair.of(32.95f,-85.95f));
      countryMap.put("US > ALABAMA > Anniston AP", Pair.of(33.583332f,-85.85f));
      countryMap.put("US > ALABAMA > Auburn", Pair.of(32.6f,-85.5f));
      countryMap.put("US > ALABAMA > Birmingham AP", Pair.of(33.566666f,-86.75f));
      countryMap.put("US > ALABAMA > Decatur", Pair.of(34.61667f,-86.98333f));
      countryMap.put("US > ALABAMA > Dothan AP", Pair.of(31.316668f,-85.45f));
      countryMap.put("US > ALABAMA > Florence AP", Pair.of(34.8f,-87.666664f));
      countryMap.put("US > ALABAMA > Gadsden", Pair.of(34.016666f,-86.0f));
      countryMap.put("US > ALABAMA > Huntsville AP", Pair.of(34.7f,-86.583336f));
      countryMap.put("US > ALABAMA > Mobile AP", Pair.of(30.683332f,-88.25f));
      // Mobile AP and Mobile Co share longitude -88.25 and differ in latitude by only 0.016664.
      // getPartialMatch("Mobile") returns both, AP first.
      countryMap.put("US > ALABAMA > Mobile Co", Pair.of(30.666668f,-88.25f));
      countryMap.put("US > ALABAMA > Montgomery AP", Pair.of(32.38333f,-86.36667f));
      countryMap.put("US > ALABAMA > Selma-Craig AFB", Pair.of(32.333332f,-87.98333f));
      countryMap.put("US > ALABAMA > Talladega", Pair.of(33.45f,-86.1f));
      countryMap.put("US > ALABAMA > Tuscaloosa AP", Pair.of(33.216667f,-87.61667f));
      // URUGUAY is put between the ALABAMA and ALASKA blocks. Map lookups do not depend on this,
      // but the array has the same order, so getPartialMatch and getSortedLocationNames report
      // Montevideo among the US entries.
      countryMap.put("URUGUAY > Montevideo", Pair.of(-34.85f,-56.216667f));
      // ALASKA has six keys. Longitudes near -150 fall in the 128..256 magnitude range, where the
      // float step is about 1.5e-5 degrees.
      countryMap.put("US > ALASKA > Anchorage AP", Pair.of(61.166668f,-150.01666f));
      // At 71.3 north, Barrow has the largest latitude in the table. A degree of longitude there
      // spans about 35.7 km (111.3 km times cos 71.3, about 0.321). "(S)" is literal key text, so
      // get("US > ALASKA > Barrow") returns null.
      countryMap.put("US > ALASKA > Barrow (S)", Pair.of(71.3f,-156.78334f));
      countryMap.put("US > ALASKA > Fairbanks AP (S)", Pair.of(64.816666f,-147.86667f));
      countryMap.put("US > ALASKA > Juneau AP", Pair.of(58.36667f,-134.58333f));
      countryMap.put("US > ALASKA > Kodiak", Pair.of(57.75f,-152.48334f));
      // Nome's -165.43333 is the most westerly value in the table and still inside -180, so no
      // entry sits across the 180 meridian.
      countryMap.put("US > ALASKA > Nome AP", Pair.of(64.5f,-165.43333f));
      // getPartialMatch("AP") is not limited to airport labels. It also returns the JAPAN,
      // SINGAPORE and PAPUA NEW GUINEA keys and "Santa Barbara MAP", since each contains those two
      // capitals. " AP", with a leading space, drops those extras.
      countryMap.put("US > ARIZONA > Douglas AP", Pair.of(31.45f,-109.6f));
      countryMap.put("US > ARIZONA > Flagstaff AP", Pair.of(35.13333f,-111.666664f));
      countryMap.put("US > ARIZONA > Fort Huachuca AP (S)", Pair.of(31.583332f,-110.333336f));
      countryMap.put("US > ARIZONA > Kingman AP", Pair.of(35.2f,-114.01667f));
      countryMap.put("US > ARIZONA > Nogales", Pair.of(31.35f,-110.916664f));
      countryMap.put("US > ARIZONA > Phoenix AP (S)", Pair.of(33.433334f,-112.01667f));
      countryMap.put("US > ARIZONA > Prescott AP", Pair.of(34.65f,-112.433334f));
      countryMap.put("US > ARIZONA > Tucson AP (S)", Pair.of(32.11667f,-110.933334f));
      countryMap.put("US > ARIZONA > Winslow AP", Pair.of(35.016666f,-110.73333f));
      countryMap.put("US > ARIZONA > Yuma AP", Pair.of(32.65f,-114.61667f));
      // ARKANSAS contains "KANSAS", so getPartialMatch("KANSAS") returns these ten keys as well as
      // the sixteen US > KANSAS keys. "US > MISSOURI > Kansas City AP" is left out because its
      // "Kansas" is mixed case.
      countryMap.put("US > ARKANSAS > Blytheville AFB", Pair.of(35.95f,-89.95f));
      countryMap.put("US > ARKANSAS > Camden", Pair.of(33.6f,-92.816666f));
      countryMap.put("US > ARKANSAS > El Dorado AP", Pair.of(33.216667f,-92.816666f));
      countryMap.put("US > ARKANSAS > Fayetteville AP", Pair.of(36.0f,-94.166664f));
      countryMap.put("US > ARKANSAS > Fort Smith AP", Pair.of(35.333332f,-94.36667f));
      countryMap.put("US > ARKANSAS > Hot Springs", Pair.of(34.483334f,-93.1f));
      countryMap.put("US > ARKANSAS > Jonesboro", Pair.of(35.833332f,-90.7f));
      countryMap.put("US > ARKANSAS > Little Rock AP (S)", Pair.of(34.733334f,-92.23333f));
      countryMap.put("US > ARKANSAS > Pine Bluff AP", Pair.of(34.3f,-92.083336f));
      countryMap.put("US > ARKANSAS > Texarkana AP", Pair.of(33.45f,-93.98333f));
      // CALIFORNIA is the largest state block, with 61 keys. getPartialMatch("CALIFORNIA") scans
      // the whole array and returns these 61 in declared order, in a new list each call.
      countryMap.put("US > CALIFORNIA > Bakersfield AP", Pair.of(35.416668f,-119.05f));
      countryMap.put("US > CALIFORNIA > Barstow AP", Pair.of(34.85f,-116.78333f));
      countryMap.put("US > CALIFORNIA > Blythe AP", Pair.of(33.61667f,-114.71667f));
      countryMap.put("US > CALIFORNIA > Burbank AP", Pair.of(34.2f,-118.35f));
      countryMap.put("US > CALIFORNIA > Chico", Pair.of(39.8f,-121.85f));
      countryMap.put("US > CALIFORNIA > Concord", Pair.of(37.966667f,-121.98333f));
      countryMap.put("US > CALIFORNIA > Covina", Pair.of(34.083332f,-117.86667f));
      countryMap.put("US > CALIFORNIA > Crescent City AP", Pair.of(41.766666f,-124.2f));
      countryMap.put("US > CALIFORNIA > Downey", Pair.of(33.933334f,-118.13333f));
      countryMap.put("US > CALIFORNIA > El Cajon", Pair.of(32.816666f,-116.96667f));
      // El Cajon and El Cerrito AP (S) share latitude 32.816666 and differ in longitude by
      // 1.300006 degrees. Keys, never values, decide which one get returns.
      countryMap.put("US > CALIFORNIA > El Cerrito AP (S)", Pair.of(32.816666f,-115.666664f));
      countryMap.put("US > CALIFORNIA > Escondido", Pair.of(33.11667f,-117.083336f));
      countryMap.put("US > CALIFORNIA > Eureka/Arcata AP", Pair.of(40.983334f,-124.1f));
      countryMap.put("US > CALIFORNIA > Fairfield-Trafis AFB", Pair.of(38.266666f,-121.933334f));
      countryMap.put("US > CALIFORNIA > Fresno AP (S)", Pair.of(36.766666f,-119.71667f));
      countryMap.put("US > CALIFORNIA > Hamilton AFB", Pair.of(38.066666f,-122.5f));
      countryMap.put("US > CALIFORNIA > Laguna Beach", Pair.of(33.55f,-117.78333f));
      countryMap.put("US > CALIFORNIA > Livermore", Pair.of(37.7f,-121.95f));
      // The comma in "Lompoc, Vandenberg AFB" belongs to the place label. Splitting a key on
      // commas cuts the place in two, so " > " is the only separator between the parts of a key.
      countryMap.put("US > CALIFORNIA > Lompoc, Vandenberg AFB", Pair.of(34.716667f,-120.566666f));
      countryMap.put("US > CALIFORNIA > Long Beach AP", Pair.of(33.816666f,-118.15f));
      // The suffix here is upper-case "CO", while most other keys use "Co". A search for "Co (S)"
      // therefore misses this entry, and "CO (S)" finds it and no "Co" key.
      countryMap.put("US > CALIFORNIA > Los Angeles AP (S)", Pair.of(33.933334f,-118.4f));
      countryMap.put("US > CALIFORNIA > Los Angeles CO (S)", Pair.of(34.05f,-118.23333f));
      countryMap.put("US > CALIFORNIA > Merced-Castle AFB", Pair.of(37.38333f,-120.566666f));
      countryMap.put("US > CALIFORNIA > Modesto", Pair.of(37.65f,-121.0f));
      countryMap.put("US > CALIFORNIA > Monterey", Pair.of(36.6f,-121.9f));
      countryMap.put("US > CALIFORNIA > Napa", Pair.of(38.216667f,-122.28333f));
      countryMap.put("US > CALIFORNIA > Needles AP", Pair.of(34.6f,-114.61667f));
      countryMap.put("US > CALIFORNIA > Oakland AP", Pair.of(37.816666f,-122.316666f));
      countryMap.put("US > CALIFORNIA > Oceanside", Pair.of(33.233334f,-117.416664f));
      countryMap.put("US > CALIFORNIA > Ontario", Pair.of(34.05f,-117.6f));
      countryMap.put("US > CALIFORNIA > Oxnard", Pair.of(34.2f,-119.183334f));
      countryMap.put("US > CALIFORNIA > Palmdale AP", Pair.of(34.63333f,-118.1f));
      countryMap.put("US > CALIFORNIA > Palm Springs", Pair.of(33.816666f,-116.53333f));
      countryMap.put("US > CALIFORNIA > Pasadena", Pair.of(34.15f,-118.15f));
      countryMap.put("US > CALIFORNIA > Petaluma", Pair.of(38.233334f,-122.63333f));
      countryMap.put("US > CALIFORNIA > Pomona Co", Pair.of(34.05f,-117.75f));
      countryMap.put("US > CALIFORNIA > Redding AP", Pair.of(40.516666f,-122.3f));
      countryMap.put("US > CALIFORNIA > Redlands", Pair.of(34.05f,-117.183334f));
      countryMap.put("US > CALIFORNIA > Richmond", Pair.of(37.933334f,-122.35f));
      countryMap.put("US > CALIFORNIA > Riverside-March AFB (S)", Pair.of(33.9f,-117.25f));
      countryMap.put("US > CALIFORNIA > Sacramento AP", Pair.of(38.516666f,-121.5f));
      countryMap.put("US > CALIFORNIA > Salinas AP", Pair.of(36.666668f,-121.6f));
      countryMap.put("US > CALIFORNIA > San Bernadino, Norton AFB", Pair.of(34.13333f,-117.26667f));
      countryMap.put("US > CALIFORNIA > San Diego AP", Pair.of(32.733334f,-117.166664f));
      countryMap.put("US > CALIFORNIA > San Fernando", Pair.of(34.283333f,-118.46667f));
      // San Francisco AP and Co differ by about 0.15 degrees of latitude (37.766666 minus
      // 37.61667). getPartialMatch("San Francisco") returns both, AP first.
      countryMap.put("US > CALIFORNIA > San Francisco AP", Pair.of(37.61667f,-122.38333f));
      countryMap.put("US > CALIFORNIA > San Francisco Co", Pair.of(37.766666f,-122.433334f));
      countryMap.put("US > CALIFORNIA > San Jose AP", Pair.of(37.36667f,-121.933334f));
      countryMap.put("US > CALIFORNIA > San Louis Obispo", Pair.of(35.333332f,-120.71667f));
      countryMap.put("US > CALIFORNIA > Santa Ana AP", Pair.of(33.75f,-117.86667f));
      // getPartialMatch("Santa") returns eight keys: the seven Santa entries here in CALIFORNIA
      // (Ana, Barbara, Cruz, Maria, Monica, Paula, Rosa) and "Santa Fe CO" in the Alamagordo
      // block. "Santo Domingo" is not among them, because its fifth letter differs.
      countryMap.put("US > CALIFORNIA > Santa Barbara MAP", Pair.of(34.433334f,-119.833336f));
      countryMap.put("US > CALIFORNIA > Santa Cruz", Pair.of(36.983334f,-122.01667f));
      countryMap.put("US > CALIFORNIA > Santa Maria AP (S)", Pair.of(34.9f,-120.45f));
      countryMap.put("US > CALIFORNIA > Santa Monica CIC", Pair.of(34.016666f,-118.48333f));
      countryMap.put("US > CALIFORNIA > Santa Paula", Pair.of(34.35f,-119.083336f));
      countryMap.put("US > CALIFORNIA > Santa Rosa", Pair.of(38.516666f,-122.816666f));
      countryMap.put("US > CALIFORNIA > Stockton AP", Pair.of(37.9f,-121.25f));
      countryMap.put("US > CALIFORNIA > Ukiah", Pair.of(39.15f,-123.2f));
      countryMap.put("US > CALIFORNIA > Visalia", Pair.of(36.333332f,-119.3f));
      countryMap.put("US > CALIFORNIA > Yreka", Pair.of(41.716667f,-122.63333f));
      countryMap.put("US > CALIFORNIA > Yuba City", Pair.of(39.13333f,-121.6f));
      // COLORADO has 13 keys. "COLOMBIA" and "COLORADO" share "COLO", so getPartialMatch("COLO")
      // returns the four COLOMBIA keys first and then these 13.
      countryMap.put("US > COLORADO > Alamosa AP", Pair.of(37.45f,-105.86667f));
      countryMap.put("US > COLORADO > Boulder", Pair.of(40.0f,-105.26667f));
      countryMap.put("US > COLORADO > Colorado Springs AP", Pair.of(38.816666f,-104.71667f));
      countryMap.put("US > COLORADO > Denver AP", Pair.of(39.75f,-104.86667f));
      countryMap.put("US > COLORADO > Durango", Pair.of(37.283333f,-107.88333f));
      countryMap.put("US > COLORADO > Fort Collins", Pair.of(40.75f,-105.083336f));
      countryMap.put("US > COLORADO > Grand Junction AP (S)", Pair.of(39.11667f,-108.53333f));
      countryMap.put("US > COLORADO > Greeley", Pair.of(40.433334f,-104.63333f));
      countryMap.put("US > COLORADO > Lajunta AP", Pair.of(38.05f,-103.5f));
      countryMap.put("US > COLORADO > Leadville", Pair.of(39.25f,-106.3f));
      countryMap.put("US > COLORADO > Pueblo AP", Pair.of(38.3f,-104.48333f));
      countryMap.put("US > COLORADO > Sterling", Pair.of(40.61667f,-103.2f));
      // The mixed-case "Trinidad" makes this the only key returned by getPartialMatch("Trinidad").
      countryMap.put("US > COLORADO > Trinidad", Pair.of(37.25f,-104.333336f));
      countryMap.put("US > CONNECTICUT > Bridgeport AP", Pair.of(41.183334f,-73.183334f));
      countryMap.put("US > CONNECTICUT > Hartford, Brainard Field", Pair.of(41.733334f,-72.65f));
      countryMap.put("US > CONNECTICUT > New Haven AP", Pair.of(41.316666f,-73.916664f));
      countryMap.put("US > CONNECTICUT > New London", Pair.of(41.35f,-72.1f));
      countryMap.put("US > CONNECTICUT > Norwalk", Pair.of(41.11667f,-73.416664f));
      countryMap.put("US > CONNECTICUT > Norwick", Pair.of(41.533333f,-72.066666f));
      countryMap.put("US > CONNECTICUT > Waterbury", Pair.of(41.583332f,-73.066666f));
      countryMap.put("US > CONNECTICUT > Widsor Locks, Bradley Fld", Pair.of(41.933334f,-72.683334f));
      countryMap.put("US > DELAWARE > Dover AFB", Pair.of(39.13333f,-75.46667f));
      countryMap.put("US > DELAWARE > Wilmington AP", Pair.of(39.666668f,-75.6f));
      // State labels may contain spaces, so splitting this key on " > " gives ["US", "DISTRICT OF
      // COLUMBIA", "Andrews AFB"]. This block holds two keys.
      countryMap.put("US > DISTRICT OF COLUMBIA > Andrews AFB", Pair.of(38.083332f,-76.083336f));
      // "Washington" in mixed case appears only in this label, so getPartialMatch("Washington")
      // returns this one entry. "WASHINGTON" returns the 18 US > WASHINGTON keys instead.
      countryMap.put("US > DISTRICT OF COLUMBIA > Washington, National AP", Pair.of(38.85f,-77.03333f));
      // FLORIDA has 23 keys. getPartialMatch("Fort") spans several states, since Fort Lauderdale,
      // Fort Myers and Fort Pierce here all contain it, as do labels in other blocks.
      countryMap.put("US > FLORIDA > Belle Glade", Pair.of(26.65f,-80.65f));
      countryMap.put("US > FLORIDA > Cape Kennedy AP", Pair.of(28.483334f,-80.566666f));
      countryMap.put("US > FLORIDA > Daytona Beach AP", Pair.of(29.183332f,-81.05f));
      countryMap.put("US > FLORIDA > E Fort Lauderdale", Pair.of(26.066668f,-80.15f));
      countryMap.put("US > FLORIDA > Fort Myers AP", Pair.of(26.583332f,-81.86667f));
      countryMap.put("US > FLORIDA > Fort Pierce", Pair.of(27.466667f,-80.35f));
      countryMap.put("US > FLORIDA > Gainsville AP (S)", Pair.of(29.683332f,-82.26667f));
      countryMap.put("US > FLORIDA > Jacksonville AP", Pair.of(30.5f,-81.7f));
      countryMap.put("US > FLORIDA > Key West AP", Pair.of(24.55f,-81.75f));
      countryMap.put("US > FLORIDA > Lakeland Co (S)", Pair.of(28.033333f,-81.95f));
      // Miami AP (S) and Miami Beach Co differ by about 0.016667 in latitude and 0.01666 in
      // longitude. getPartialMatch("Miami") returns both, and the "(S)" does not have to be part
      // of the search text.
      countryMap.put("US > FLORIDA > Miami AP (S)", Pair.of(25.8f,-80.26667f));
      countryMap.put("US > FLORIDA > Miami Beach Co", Pair.of(25.783333f,-80.28333f));
      countryMap.put("US > FLORIDA > Ocala", Pair.of(29.183332f,-82.13333f));
      countryMap.put("US > FLORIDA > Orlando AP", Pair.of(28.55f,-81.38333f));
      countryMap.put("US > FLORIDA > Panama City, Tyndall AFB", Pair.of(30.066668f,-85.583336f));
      countryMap.put("US > FLORIDA > Pensacola Co", Pair.of(30.416668f,-87.21667f));
      // The period in "St. Augustine" is literal text. String.contains matches characters as
      // given, not a pattern, so "St." matches only keys that hold that exact sequence.
      countryMap.put("US > FLORIDA > St. Augustine", Pair.of(29.966667f,-81.333336f));
      countryMap.put("US > FLORIDA > St. Petersburg", Pair.of(27.766666f,-83.333336f));
      countryMap.put("US > FLORIDA > Stanford", Pair.of(28.766666f,-81.28333f));
      countryMap.put("US > FLORIDA > Sarasota", Pair.of(27.383333f,-82.55f));
      countryMap.put("US > FLORIDA > Tallahassee AP (S)", Pair.of(30.383333f,-84.36667f));
      countryMap.put("US > FLORIDA > Tampa AP (S)", Pair.of(27.966667f,-82.53333f));
      countryMap.put("US > FLORIDA > West Palm Beach AP", Pair.of(26.683332f,-80.1f));
      // No country label contains "GEORGIA", and "Georgetown" is mixed case.
      // getPartialMatch("GEORGIA") therefore returns exactly the 17 keys of this block.
      countryMap.put("US > GEORGIA > Albany, Turner AFB", Pair.of(31.6f,-84.083336f));
      countryMap.put("US > GEORGIA > Americus", Pair.of(32.05f,-84.23333f));
      countryMap.put("US > GEORGIA > Athens", Pair.of(33.95f,-83.316666f));
      countryMap.put("US > GEORGIA > Atlanta AP (S)", Pair.of(33.65f,-84.433334f));
      countryMap.put("US > GEORGIA > Augusta AP", Pair.of(33.36667f,-81.96667f));
      countryMap.put("US > GEORGIA > Brunswick", Pair.of(31.25f,-81.48333f));
      countryMap.put("US > GEORGIA > Columbus, Lawson AFB", Pair.of(32.516666f,-84.933334f));
      countryMap.put("US > GEORGIA > Dalton", Pair.of(34.566666f,-84.95f));
      countryMap.put("US > GEORGIA > Dublin", Pair.of(32.333332f,-82.9f));
      // Gainsville appears under FLORIDA, as "Gainsville AP (S)", and here under GEORGIA, so a
      // search for "Gainsville" returns two pairs, the FLORIDA one first.
      countryMap.put("US > GEORGIA > Gainsville", Pair.of(34.183334f,-83.683334f));
      countryMap.put("US > GEORGIA > Griffin", Pair.of(33.216667f,-84.26667f));
      countryMap.put("US > GEORGIA > LaGrange", Pair.of(33.016666f,-85.066666f));
      countryMap.put("US > GEORGIA > Macon AP", Pair.of(32.7f,-83.65f));
      countryMap.put("US > GEORGIA > Marietta, Dobbins AFB", Pair.of(33.916668f,-84.51667f));
      countryMap.put("US > GEORGIA > Savannah", Pair.of(32.13333f,-81.2f));
      countryMap.put("US > GEORGIA > Valdosta-Moody AFB", Pair.of(30.966667f,-83.2f));
      countryMap.put("US > GEORGIA > Waycross", Pair.of(31.25f,-82.4f));
      // HAWAII has four keys. At 19.716667, Hilo has the lowest latitude of any key that starts
      // with "US > ".
      countryMap.put("US > HAWAII > Hilo AP (S)", Pair.of(19.716667f,-155.08333f));
      countryMap.put("US > HAWAII > Honolulu AP", Pair.of(21.333332f,-157.91667f));
      countryMap.put("US > HAWAII > Kaneohe Bay MCAS", Pair.of(21.45f,-157.76666f));
      countryMap.put("US > HAWAII > Wahiawa", Pair.of(21.05f,-158.03334f));
      // IDAHO has nine keys. getPartialMatch("Lewiston") returns three, from IDAHO, MAINE and
      // MONTANA in that order, and the IDAHO and MONTANA labels are both "Lewiston AP".
      countryMap.put("US > IDAHO > Boise AP (S)", Pair.of(43.566666f,-116.21667f));
      countryMap.put("US > IDAHO > Burley", Pair.of(42.533333f,-113.76667f));
      // The apostrophe is part of the key and needs no escaping inside a Java string literal. A
      // search must include it, so "Coeur D Alene" finds nothing.
      countryMap.put("US > IDAHO > Coeur D'Alene AP", Pair.of(47.766666f,-116.816666f));
      countryMap.put("US > IDAHO > Idaho Falls AP", Pair.of(43.516666f,-112.066666f));
      countryMap.put("US > IDAHO > Lewiston AP", Pair.of(46.38333f,-117.01667f));
      // Moscow appears under RUSSIA and US > IDAHO. getPartialMatch("Moscow") returns the RUSSIA
      // key first because it comes earlier in the array.
      countryMap.put("US > IDAHO > Moscow", Pair.of(46.733334f,-116.96667f));
      countryMap.put("US > IDAHO > Mountain Home AFB", Pair.of(43.033333f,-115.9f));
      countryMap.put("US > IDAHO > Pocatello AP", Pair.of(42.916668f,-112.6f));
      countryMap.put("US > IDAHO > Twin Falls AP (S)", Pair.of(42.483334f,-114.48333f));
      // ILLINOIS has 27 keys. Its label shares no substring with other state or country labels, so
      // getPartialMatch("ILLINOIS") returns exactly these.
      countryMap.put("US > ILLINOIS > Aurora", Pair.of(41.75f,-88.333336f));
      countryMap.put("US > ILLINOIS > Belleville, Scott AFB", Pair.of(38.55f,-89.85f));
      countryMap.put("US > ILLINOIS > Bloomington", Pair.of(40.483334f,-88.95f));
      countryMap.put("US > ILLINOIS > Carbondale", Pair.of(37.783333f,-89.25f));
      countryMap.put("US > ILLINOIS > Champaign/Urbana", Pair.of(40.033333f,-88.28333f));
      // There are three Chicago keys. "Chicago" returns all three, while "Chicago," with the comma
      // returns only the Midway and O'Hare airport labels.
      countryMap.put("US > ILLINOIS > Chicago, Midway AP", Pair.of(41.783333f,-87.75f));
      countryMap.put("US > ILLINOIS > Chicago, O'Hare AP", Pair.of(41.983334f,-87.9f));
      countryMap.put("US > ILLINOIS > Chicago Co", Pair.of(41.88333f,-87.63333f));
      countryMap.put("US > ILLINOIS > Danville", Pair.of(40.2f,-87.6f));
      // Decatur appears under ALABAMA and ILLINOIS, so getPartialMatch("Decatur") returns two
      // pairs, ALABAMA first.
      countryMap.put("US > ILLINOIS > Decatur", Pair.of(39.833332f,-88.86667f));
      countryMap.put("US > ILLINOIS > Dixon", Pair.of(41.833332f,-89.48333f));
      countryMap.put("US > ILLINOIS > Elgin", Pair.of(42.033333f,-88.26667f));
      countryMap.put("US > ILLINOIS > Freeport", Pair.of(42.3f,-89.61667f));
      countryMap.put("US > ILLINOIS > Galesburg", Pair.of(40.933334f,-90.433334f));
      countryMap.put("US > ILLINOIS > Greenville", Pair.of(38.88333f,-89.4f));
      countryMap.put("US > ILLINOIS > Joliet", Pair.of(41.516666f,-88.166664f));
      countryMap.put("US > ILLINOIS > Kankakee", Pair.of(41.083332f,-87.916664f));
      // "Peru" in mixed case occurs here and in "US > INDIANA > Peru, Grissom AFB", so
      // getPartialMatch("Peru") returns these two. "PERU > Lima" is left out, since its country
      // label is upper case.
      countryMap.put("US > ILLINOIS > La Salle/Peru", Pair.of(41.316666f,-89.1f));
      countryMap.put("US > ILLINOIS > Macomb", Pair.of(40.466667f,-90.666664f));
      countryMap.put("US > ILLINOIS > Moline AP", Pair.of(41.45f,-90.51667f));
      countryMap.put("US > ILLINOIS > Mt Vernon", Pair.of(38.316666f,-88.86667f));
      countryMap.put("US > ILLINOIS > Peoria AP", Pair.of(40.666668f,-89.683334f));
      countryMap.put("US > ILLINOIS > Quincy AP", Pair.of(39.95f,-91.2f));
      countryMap.put("US > ILLINOIS > Rantoul, Chanute AFB", Pair.of(40.3f,-88.13333f));
      countryMap.put("US > ILLINOIS > Rockford", Pair.of(42.35f,-89.05f));
      countryMap.put("US > ILLINOIS > Springfield AP", Pair.of(39.833332f,-89.666664f));
      countryMap.put("US > ILLINOIS > Waukegan", Pair.of(42.35f,-87.88333f));
      // INDIANA has 24 keys, and all of them also match "INDIA". getPartialMatch("INDIANA")
      // returns just these 24, because no Indian key holds the longer word.
      countryMap.put("US > INDIANA > Anderson", Pair.of(40.1f,-85.61667f));
      countryMap.put("US > INDIANA > Bedford", Pair.of(38.85f,-86.5f));
      countryMap.put("US > INDIANA > Bloomington", Pair.of(39.13333f,-86.61667f));
      countryMap.put("US > INDIANA > Columbus, Bakalar AFB", Pair.of(39.266666f,-85.9f));
      countryMap.put("US > INDIANA > Crawfordsville", Pair.of(40.05f,-86.9f));
      countryMap.put("US > INDIANA > Evansville AP", Pair.of(38.05f,-87.53333f));
      countryMap.put("US > INDIANA > Fort Wayne AP", Pair.of(41.0f,-85.2f));
      countryMap.put("US > INDIANA > Goshen AP", Pair.of(41.533333f,-85.8f));
      countryMap.put("US > INDIANA > Hobart", Pair.of(41.533333f,-87.25f));
      countryMap.put("US > INDIANA > Huntington", Pair.of(40.88333f,-85.5f));
      // "Indianapolis" holds the only mixed-case "Indiana", so getPartialMatch("Indiana") returns
      // this single entry while "INDIANA" returns the whole state block.
      countryMap.put("US > INDIANA > Indianapolis AP", Pair.of(39.733334f,-86.28333f));
      countryMap.put("US > INDIANA > Jeffersonville", Pair.of(38.283333f,-85.75f));
      countryMap.put("US > INDIANA > Kokomo", Pair.of(40.416668f,-86.05f));
      countryMap.put("US > INDIANA > Lafayette", Pair.of(40.033333f,-86.083336f));
      countryMap.put("US > INDIANA > La Porte", Pair.of(41.6f,-86.71667f));
      countryMap.put("US > INDIANA > Marion", Pair.of(40.483334f,-85.683334f));
      countryMap.put("US > INDIANA > Muncie", Pair.of(40.183334f,-85.35f));
      countryMap.put("US > INDIANA > Peru, Grissom AFB", Pair.of(40.65f,-86.15f));
      countryMap.put("US > INDIANA > Richmond AP", Pair.of(39.766666f,-84.833336f));
      countryMap.put("US > INDIANA > Shelbyville", Pair.of(39.516666f,-85.78333f));
      countryMap.put("US > INDIANA > South Bend AP", Pair.of(41.7f,-86.316666f));
      countryMap.put("US > INDIANA > Terre Haute AP", Pair.of(39.45f,-87.3f));
      countryMap.put("US > INDIANA > Valparaiso", Pair.of(41.516666f,-87.03333f));
      countryMap.put("US > INDIANA > Vincennes", Pair.of(38.683334f,-87.53333f));
      // IOWA has 16 keys. "Iowa City" carries the only mixed-case "Iowa", so
      // getPartialMatch("Iowa") returns that one key.
      countryMap.put("US > IOWA > Ames (S)", Pair.of(42.033333f,-93.8f));
      countryMap.put("US > IOWA > Burlington AP", Pair.of(40.783333f,-91.11667f));
      countryMap.put("US > IOWA > Cedar Rapids AP", Pair.of(41.88333f,-91.7f));
      countryMap.put("US > IOWA > Clinton", Pair.of(41.833332f,-90.21667f));
      countryMap.put("US > IOWA > Council Bluffs", Pair.of(41.333332f,-95.816666f));
      countryMap.put("US > IOWA > Des Moines AP", Pair.of(41.533333f,-93.65f));
      countryMap.put("US > IOWA > Dubuque", Pair.of(42.4f,-90.7f));
      countryMap.put("US > IOWA > Fort Dodge", Pair.of(42.55f,-94.183334f));
      countryMap.put("US > IOWA > Iowa City", Pair.of(41.63333f,-91.55f));
      countryMap.put("US > IOWA > Keokuk", Pair.of(40.4f,-91.4f));
      countryMap.put("US > IOWA > Marshalltown", Pair.of(42.066666f,-92.933334f));
      countryMap.put("US > IOWA > Mason City AP", Pair.of(43.15f,-93.333336f));
      countryMap.put("US > IOWA > Newton", Pair.of(41.683334f,-93.03333f));
      countryMap.put("US > IOWA > Ottumwa AP", Pair.of(41.1f,-92.45f));
      countryMap.put("US > IOWA > Sioux City AP", Pair.of(42.4f,-96.38333f));
      countryMap.put("US > IOWA > Waterloo", Pair.of(42.55f,-92.4f));
      // KANSAS has 16 keys, but a search for "KANSAS" also returns the ten ARKANSAS keys.
      // Searching for "US > KANSAS" limits the result to this block.
      countryMap.put("US > KANSAS > Atchison", Pair.of(39.566666f,-95.11667f));
      countryMap.put("US > KANSAS > Chanute AP", Pair.of(37.666668f,-95.48333f));
      countryMap.put("US > KANSAS > Dodge City AP (S)", Pair.of(37.766666f,-99.96667f));
      countryMap.put("US > KANSAS > El Dorado", Pair.of(37.816666f,-96.833336f));
      countryMap.put("US > KANSAS > Emporia", Pair.of(38.333332f,-96.2f));
      countryMap.put("US > KANSAS > Garden City AP", Pair.of(37.933334f,-100.73333f));
      countryMap.put("US > KANSAS > Goodland AP", Pair.of(39.36667f,-101.7f));
      countryMap.put("US > KANSAS > Great Bend", Pair.of(38.35f,-98.86667f));
      countryMap.put("US > KANSAS > Hutchinson AP", Pair.of(38.066666f,-97.86667f));
      countryMap.put("US > KANSAS > Liberal", Pair.of(37.05f,-100.96667f));
      countryMap.put("US > KANSAS > Manhattan, Ft Riley (S)", Pair.of(39.05f,-96.76667f));
      countryMap.put("US > KANSAS > Parsons", Pair.of(37.333332f,-95.51667f));
      countryMap.put("US > KANSAS > Russell AP", Pair.of(38.86667f,-98.816666f));
      countryMap.put("US > KANSAS > Salina", Pair.of(38.8f,-97.65f));
      countryMap.put("US > KANSAS > Topeka AP", Pair.of(39.066666f,-95.63333f));
      countryMap.put("US > KANSAS > Wichita AP", Pair.of(37.65f,-97.416664f));
      // KENTUCKY has ten keys. "Ashland" also appears under WISCONSIN, so
      // getPartialMatch("Ashland") returns two pairs, KENTUCKY first.
      countryMap.put("US > KENTUCKY > Ashland", Pair.of(38.55f,-82.73333f));
      // "Bowling Green" occurs here and under OHIO. getPartialMatch("Bowling Green") returns both,
      // while "Bowling Green AP" returns only this one.
      countryMap.put("US > KENTUCKY > Bowling Green AP", Pair.of(35.966667f,-86.46667f));
      countryMap.put("US > KENTUCKY > Corbin AP", Pair.of(36.95f,-84.1f));
      countryMap.put("US > KENTUCKY > Covington AP", Pair.of(39.05f,-84.666664f));
      countryMap.put("US > KENTUCKY > Hopkinsville, Ft Campbell", Pair.of(36.666668f,-87.48333f));
      countryMap.put("US > KENTUCKY > Lexington AP (S)", Pair.of(38.033333f,-84.6f));
      countryMap.put("US > KENTUCKY > Louisville AP", Pair.of(38.183334f,-85.73333f));
      countryMap.put("US > KENTUCKY > Madisonville", Pair.of(37.316666f,-87.48333f));
      countryMap.put("US > KENTUCKY > Owensboro", Pair.of(37.75f,-87.166664f));
      countryMap.put("US > KENTUCKY > Paducah AP", Pair.of(37.066666f,-88.76667f));
      // LOUISIANA has eleven keys. "Alexandria AP" is also a MINNESOTA label, so a search for it
      // returns two pairs, LOUISIANA before MINNESOTA.
      countryMap.put("US > LOUISIANA > Alexandria AP", Pair.of(31.4f,-92.3f));
      countryMap.put("US > LOUISIANA > Baton Rouge AP", Pair.of(30.533333f,-91.15f));
      countryMap.put("US > LOUISIANA > Bogalusa", Pair.of(30.783333f,-89.86667f));
      countryMap.put("US > LOUISIANA > Houma", Pair.of(29.516666f,-90.666664f));
      // getPartialMatch("Lafayette") returns the INDIANA key and this LOUISIANA one. Their
      // suffixes differ, so "Lafayette AP" returns only this.
      countryMap.put("US > LOUISIANA > Lafayette AP", Pair.of(30.2f,-92.0f));
      countryMap.put("US > LOUISIANA > Lake Charles AP (S)", Pair.of(30.116667f,-93.21667f));
      countryMap.put("US > LOUISIANA > Minden", Pair.of(32.6f,-93.3f));
      countryMap.put("US > LOUISIANA > Monroe AP", Pair.of(32.516666f,-92.03333f));
      countryMap.put("US > LOUISIANA > Natchitoches", Pair.of(31.766666f,-93.083336f));
      countryMap.put("US > LOUISIANA > New Orleans AP", Pair.of(29.983334f,-90.25f));
      countryMap.put("US > LOUISIANA > Shreveport AP (S)", Pair.of(32.466667f,-93.816666f));
      // MAINE has seven keys. "Augusta AP" is also a GEORGIA label, so the same place label can
      // sit under two states, and only the full key passed to get tells them apart.
      countryMap.put("US > MAINE > Augusta AP", Pair.of(44.316666f,-69.8f));
      countryMap.put("US > MAINE > Bangor, Dow AFB", Pair.of(44.8f,-68.833336f));
      countryMap.put("US > MAINE > Caribou AP (S)", Pair.of(46.86667f,-68.01667f));
      countryMap.put("US > MAINE > Lewiston", Pair.of(44.033333f,-70.25f));
      countryMap.put("US > MAINE > Millinocket AP", Pair.of(45.65f,-68.7f));
      // getPartialMatch("Portland") returns three keys: this one, then the OREGON "Portland AP"
      // and "Portland Co".
      countryMap.put("US > MAINE > Portland (S)", Pair.of(43.65f,-70.316666f));
      countryMap.put("US > MAINE > Waterville", Pair.of(44.533333f,-69.666664f));
      // Baltimore AP and Baltimore Co differ by 0.149998 in latitude and exactly 0.25 in longitude
      // (-76.666664 against -76.416664).
      countryMap.put("US > MARYLAND > Baltimore AP", Pair.of(39.183334f,-76.666664f));
      countryMap.put("US > MARYLAND > Baltimore Co", Pair.of(39.333332f,-76.416664f));
      countryMap.put("US > MARYLAND > Cumberland", Pair.of(39.61667f,-78.76667f));
      countryMap.put("US > MARYLAND > Frederick AP", Pair.of(39.45f,-77.416664f));
      countryMap.put("US > MARYLAND > Hagerstown", Pair.of(39.7f,-77.73333f));
      countryMap.put("US > MARYLAND > Salisbury (S)", Pair.of(38.333332f,-75.5f));
      // MASSACHUSETTS has 13 keys. "Clinton" also appears under IOWA, so
      // getPartialMatch("Clinton") returns two pairs, IOWA first.
      countryMap.put("US > MASSACHUSETTS > Boston AP", Pair.of(42.36667f,-71.03333f));
      countryMap.put("US > MASSACHUSETTS > Clinton", Pair.of(42.4f,-71.683334f));
      countryMap.put("US > MASSACHUSETTS > Fall River", Pair.of(41.716667f,-71.13333f));
      countryMap.put("US > MASSACHUSETTS > Framingham", Pair.of(42.283333f,-71.416664f));
      countryMap.put("US > MASSACHUSETTS > Gloucester", Pair.of(42.583332f,-70.683334f));
      countryMap.put("US > MASSACHUSETTS > Greenfield", Pair.of(42.05f,-72.066666f));
      countryMap.put("US > MASSACHUSETTS > Lawrence", Pair.of(42.7f,-71.166664f));
      countryMap.put("US > MASSACHUSETTS > Lowell", Pair.of(42.65f,-71.316666f));
      countryMap.put("US > MASSACHUSETTS > New Bedford", Pair.of(41.683334f,-70.96667f));
      countryMap.put("US > MASSACHUSETTS > Pittsfield AP", Pair.of(42.433334f,-73.3f));
      // Springfield appears in ILLINOIS, MASSACHUSETTS, MISSOURI and OHIO keys, so
      // getPartialMatch("Springfield") returns four pairs in that order.
      countryMap.put("US > MASSACHUSETTS > Springfield, Westover AFB", Pair.of(42.2f,-72.53333f));
      countryMap.put("US > MASSACHUSETTS > Taunton", Pair.of(41.9f,-71.066666f));
      countryMap.put("US > MASSACHUSETTS > Worcester AP", Pair.of(42.266666f,-71.86667f));
      // MICHIGAN has 21 keys. Labels with "AP" and "Co" suffixes mix freely, so a search by suffix
      // gathers entries from many states at once.
      countryMap.put("US > MICHIGAN > Adrian", Pair.of(41.916668f,-84.01667f));
      countryMap.put("US > MICHIGAN > Alpena AP", Pair.of(45.066666f,-83.433334f));
      countryMap.put("US > MICHIGAN > Battle Creek AP", Pair.of(42.316666f,-85.25f));
      countryMap.put("US > MICHIGAN > Benton Harbor AP", Pair.of(42.13333f,-86.433334f));
      countryMap.put("US > MICHIGAN > Detroit", Pair.of(42.416668f,-83.01667f));
      countryMap.put("US > MICHIGAN > Escanaba", Pair.of(45.733334f,-87.083336f));
      countryMap.put("US > MICHIGAN > Flint AP", Pair.of(42.966667f,-83.73333f));
      countryMap.put("US > MICHIGAN > Grand Rapids AP", Pair.of(42.88333f,-85.51667f));
      countryMap.put("US > MICHIGAN > Holland", Pair.of(42.7f,-86.1f));
      countryMap.put("US > MICHIGAN > Jackson AP", Pair.of(42.266666f,-84.46667f));
      countryMap.put("US > MICHIGAN > Kalamazoo", Pair.of(42.283333f,-85.6f));
      countryMap.put("US > MICHIGAN > Lansing AP", Pair.of(42.783333f,-84.6f));
      countryMap.put("US > MICHIGAN > Marquette Co", Pair.of(46.566666f,-87.4f));
      countryMap.put("US > MICHIGAN > Mt Pleasant", Pair.of(43.583332f,-84.76667f));
      countryMap.put("US > MICHIGAN > Muskegon AP", Pair.of(43.166668f,-86.23333f));
      countryMap.put("US > MICHIGAN > Pontiac", Pair.of(42.666668f,-83.416664f));
      countryMap.put("US > MICHIGAN > Port Huron", Pair.of(42.983334f,-82.416664f));
      countryMap.put("US > MICHIGAN > Saginaw AP", Pair.of(43.533333f,-84.083336f));
      countryMap.put("US > MICHIGAN > Sault Ste. Marie AP (S)", Pair.of(46.466667f,-84.36667f));
      countryMap.put("US > MICHIGAN > Traverse City AP", Pair.of(44.75f,-85.583336f));
      countryMap.put("US > MICHIGAN > Ypsilanti", Pair.of(42.233334f,-83.53333f));
      // MINNESOTA has 15 keys. "Rochester AP" also appears under NEW YORK, so that search returns
      // two pairs, MINNESOTA first.
      countryMap.put("US > MINNESOTA > Albert Lea", Pair.of(43.65f,-93.35f));
      countryMap.put("US > MINNESOTA > Alexandria AP", Pair.of(45.86667f,-95.38333f));
      countryMap.put("US > MINNESOTA > Bemidji AP", Pair.of(47.516666f,-94.933334f));
      countryMap.put("US > MINNESOTA > Brainerd", Pair.of(46.4f,-94.13333f));
      countryMap.put("US > MINNESOTA > Duluth AP", Pair.of(46.833332f,-92.183334f));
      countryMap.put("US > MINNESOTA > Fairbault", Pair.of(44.3f,-93.26667f));
      countryMap.put("US > MINNESOTA > Fergus Falls", Pair.of(46.266666f,-96.066666f));
      countryMap.put("US > MINNESOTA > International Falls AP", Pair.of(48.566666f,-93.38333f));
      countryMap.put("US > MINNESOTA > Mankato", Pair.of(44.15f,-93.98333f));
      countryMap.put("US > MINNESOTA > Minneapolis/St. Paul AP", Pair.of(44.88333f,-93.21667f));
      countryMap.put("US > MINNESOTA > Rochester AP", Pair.of(43.916668f,-92.5f));
      countryMap.put("US > MINNESOTA > St. Cloud AP (S)", Pair.of(45.583332f,-94.183334f));
      // "Virginia" here is mixed case, so getPartialMatch("Virginia") returns only this MINNESOTA
      // key. "VIRGINIA" returns 21 keys: the eleven US > VIRGINIA keys and the ten US > WEST
      // VIRGINIA keys.
      countryMap.put("US > MINNESOTA > Virginia", Pair.of(47.5f,-92.55f));
      countryMap.put("US > MINNESOTA > Willmar", Pair.of(45.11667f,-95.083336f));
      countryMap.put("US > MINNESOTA > Winona", Pair.of(44.05f,-91.63333f));
      // MISSISSIPPI has 13 keys. getPartialMatch("MISS") returns 32 pairs: these 13 and the 19
      // array entries under MISSOURI.
      countryMap.put("US > MISSISSIPPI > Biloxi--Keesler AFB", Pair.of(30.416668f,-88.916664f));
      countryMap.put("US > MISSISSIPPI > Clarksdale", Pair.of(34.2f,-90.566666f));
      countryMap.put("US > MISSISSIPPI > Columbus AFB", Pair.of(33.65f,-88.45f));
      countryMap.put("US > MISSISSIPPI > Greenville AFB", Pair.of(33.483334f,-90.98333f));
      countryMap.put("US > MISSISSIPPI > Greenwood", Pair.of(33.5f,-90.083336f));
      countryMap.put("US > MISSISSIPPI > Hattiesburg", Pair.of(31.266666f,-89.25f));
      // "Jackson AP" occurs under MICHIGAN, MISSISSIPPI and TENNESSEE. getPartialMatch("Jackson")
      // returns five pairs, because the FLORIDA and NORTH CAROLINA "Jacksonville" labels contain
      // it too.
      countryMap.put("US > MISSISSIPPI > Jackson AP", Pair.of(32.316666f,-90.083336f));
      countryMap.put("US > MISSISSIPPI > Laurel", Pair.of(31.666668f,-89.166664f));
      countryMap.put("US > MISSISSIPPI > Mccomb AP", Pair.of(31.25f,-90.46667f));
      countryMap.put("US > MISSISSIPPI > Meridian AP", Pair.of(32.333332f,-88.75f));
      countryMap.put("US > MISSISSIPPI > Natchez", Pair.of(31.55f,-91.38333f));
      countryMap.put("US > MISSISSIPPI > Tupelo", Pair.of(34.266666f,-88.76667f));
      countryMap.put("US > MISSISSIPPI > Vicksburg Co", Pair.of(32.4f,-90.78333f));
      countryMap.put("US > MISSOURI > Cape Girardeau", Pair.of(37.233334f,-89.583336f));
      countryMap.put("US > MISSOURI > Columbia AP (S)", Pair.of(38.966667f,-92.36667f));
      countryMap.put("US > MISSOURI > Farmington AP", Pair.of(37.766666f,-90.4f));
      countryMap.put("US > MISSOURI > Hannibal", Pair.of(39.7f,-91.35f));
      countryMap.put("US > MISSOURI > Jefferson City", Pair.of(38.566666f,-92.183334f));
      countryMap.put("US > MISSOURI > Joplin AP", Pair.of(37.15f,-94.5f));
      countryMap.put("US > MISSOURI > Kansas City AP", Pair.of(39.11667f,-94.583336f));
      countryMap.put("US > MISSOURI > Kirksville AP", Pair.of(40.1f,-92.55f));
      countryMap.put("US > MISSOURI > Mexico", Pair.of(39.183334f,-91.9f));
      countryMap.put("US > MISSOURI > Moberly", Pair.of(39.4f,-92.433334f));
      countryMap.put("US > MISSOURI > Poplar Bluff", Pair.of(36.766666f,-90.416664f));
      countryMap.put("US > MISSOURI > Rolla", Pair.of(37.983334f,-91.71667f));
      countryMap.put("US > MISSOURI > St. Joseph AP", Pair.of(39.766666f,-94.916664f));
      countryMap.put("US > MISSOURI > St. Louis AP", Pair.of(38.75f,-90.38333f));
      countryMap.put("US > MISSOURI > St. Louis CO", Pair.of(38.65f,-90.63333f));
      // The same Sikeston key with the same coordinates is put again two puts later. The second
      // put replaces the value under this key, so the map holds a single Sikeston entry.
      countryMap.put("US > MISSOURI > Sikeston", Pair.of(36.88333f,-89.6f));
      countryMap.put("US > MISSOURI > Sedalia--Whiteman AFB", Pair.of(38.716667f,-93.55f));
      // Here HashMap.put returns the Pair stored by the earlier Sikeston put, and the map size
      // does not grow. The countries array also lists this key twice, so
      // getPartialMatch("Sikeston") returns two pairs holding the same stored Pair.
      countryMap.put("US > MISSOURI > Sikeston", Pair.of(36.88333f,-89.6f));
      countryMap.put("US > MISSOURI > Springfield AP", Pair.of(37.233334f,-93.38333f));
      // MONTANA has 14 keys. getPartialMatch("Glasgow") returns the UNITED KINGDOM key and the
      // MONTANA "Glasgow AP (S)", in that order.
      countryMap.put("US > MONTANA > Billings AP", Pair.of(45.8f,-108.53333f));
      countryMap.put("US > MONTANA > Bozeman", Pair.of(45.783333f,-111.15f));
      countryMap.put("US > MONTANA > Butte AP", Pair.of(45.95f,-112.5f));
      countryMap.put("US > MONTANA > Cut Bank AP", Pair.of(48.61667f,-112.36667f));
      countryMap.put("US > MONTANA > Glasgow AP (S)", Pair.of(48.416668f,-106.53333f));
      countryMap.put("US > MONTANA > Glendive", Pair.of(47.13333f,-104.8f));
      countryMap.put("US > MONTANA > Great Falls AP (S)", Pair.of(47.483334f,-111.36667f));
      countryMap.put("US > MONTANA > Havre", Pair.of(48.566666f,-109.666664f));
      countryMap.put("US > MONTANA > Helena AP", Pair.of(46.6f,-112.0f));
      countryMap.put("US > MONTANA > Kalispell AP", Pair.of(48.3f,-114.26667f));
      countryMap.put("US > MONTANA > Lewiston AP", Pair.of(47.066666f,-109.45f));
      countryMap.put("US > MONTANA > Livingstown AP", Pair.of(45.7f,-110.433334f));
      countryMap.put("US > MONTANA > Miles City AP", Pair.of(46.433334f,-105.86667f));
      countryMap.put("US > MONTANA > Missoula AP", Pair.of(46.916668f,-114.083336f));
      // NEBRASKA has 14 keys. "Columbus" occurs in five keys, under GEORGIA, INDIANA, MISSISSIPPI,
      // NEBRASKA and OHIO, and a search for it returns all five.
      countryMap.put("US > NEBRASKA > Beatrice", Pair.of(40.266666f,-96.75f));
      countryMap.put("US > NEBRASKA > Chadron AP", Pair.of(42.833332f,-103.083336f));
      countryMap.put("US > NEBRASKA > Columbus", Pair.of(41.466667f,-97.333336f));
      countryMap.put("US > NEBRASKA > Fremont", Pair.of(41.433334f,-96.48333f));
      countryMap.put("US > NEBRASKA > Grand Island AP", Pair.of(40.983334f,-98.316666f));
      countryMap.put("US > NEBRASKA > Hastings", Pair.of(40.6f,-98.433334f));
      countryMap.put("US > NEBRASKA > Kearney", Pair.of(40.733334f,-99.01667f));
      countryMap.put("US > NEBRASKA > Lincoln Co (S)", Pair.of(40.85f,-96.75f));
      countryMap.put("US > NEBRASKA > McCook", Pair.of(40.2f,-100.63333f));
      countryMap.put("US > NEBRASKA > Norfolk", Pair.of(41.983334f,-97.433334f));
      countryMap.put("US > NEBRASKA > North Platte AP (S)", Pair.of(41.13333f,-100.683334f));
      countryMap.put("US > NEBRASKA > Omaha AP", Pair.of(41.3f,-95.9f));
      countryMap.put("US > NEBRASKA > Scottsbluff AP", Pair.of(41.86667f,-103.6f));
      countryMap.put("US > NEBRASKA > Sidney AP", Pair.of(41.216667f,-103.1f));
      // NEVADA has nine keys. "Carson City" has no suffix, so get must be called with exactly "US
      // > NEVADA > Carson City".
      countryMap.put("US > NEVADA > Carson City", Pair.of(39.166668f,-119.76667f));
      countryMap.put("US > NEVADA > Elko AP", Pair.of(40.833332f,-115.78333f));
      countryMap.put("US > NEVADA > Ely AP (S)", Pair.of(39.283333f,-114.85f));
      countryMap.put("US > NEVADA > Las Vegas AP (S)", Pair.of(36.083332f,-115.166664f));
      countryMap.put("US > NEVADA > Lovelock AP", Pair.of(40.066666f,-118.55f));
      // Reno AP (S) and Reno Co carry identical coordinates (39.5, -119.78333). Their latitude
      // Floats and longitude Floats are equal under Float.equals, but they remain two entries
      // because their keys differ.
      countryMap.put("US > NEVADA > Reno AP (S)", Pair.of(39.5f,-119.78333f));
      countryMap.put("US > NEVADA > Reno Co", Pair.of(39.5f,-119.78333f));
      countryMap.put("US > NEVADA > Tonopah AP", Pair.of(38.066666f,-117.083336f));
      countryMap.put("US > NEVADA > Winnemucca AP", Pair.of(40.9f,-117.8f));
      // NEW HAMPSHIRE has seven keys, and each of them also matches getPartialMatch("NEW"),
      // through its upper-case state label.
      countryMap.put("US > NEW HAMPSHIRE > Berlin", Pair.of(44.05f,-71.01667f));
      countryMap.put("US > NEW HAMPSHIRE > Claremont", Pair.of(43.033333f,-72.03333f));
      countryMap.put("US > NEW HAMPSHIRE > Concord AP", Pair.of(43.2f,-71.5f));
      countryMap.put("US > NEW HAMPSHIRE > Keene", Pair.of(42.916668f,-72.28333f));
      countryMap.put("US > NEW HAMPSHIRE > Laconia", Pair.of(43.05f,-71.05f));
      countryMap.put("US > NEW HAMPSHIRE > Manchester, Grenier AFB", Pair.of(42.933334f,-71.433334f));
      countryMap.put("US > NEW HAMPSHIRE > Portsmouth, Pease AFB", Pair.of(43.066666f,-70.816666f));
      // NEW JERSEY has eight keys. "Newark" is mixed case, so it matches "Newark" but not
      // "NEWARK".
      countryMap.put("US > NEW JERSEY > Atlantic City CO", Pair.of(39.38333f,-74.433334f));
      countryMap.put("US > NEW JERSEY > Long Branch", Pair.of(40.316666f,-74.01667f));
      countryMap.put("US > NEW JERSEY > Newark AP", Pair.of(40.7f,-74.166664f));
      countryMap.put("US > NEW JERSEY > New Brunswick", Pair.of(40.483334f,-74.433334f));
      countryMap.put("US > NEW JERSEY > Paterson", Pair.of(40.9f,-74.15f));
      countryMap.put("US > NEW JERSEY > Phillipsburg", Pair.of(40.683334f,-75.183334f));
      countryMap.put("US > NEW JERSEY > Trenton Co", Pair.of(40.216667f,-74.76667f));
      countryMap.put("US > NEW JERSEY > Vineland", Pair.of(39.483334f,-75.0f));
      // These 17 keys begin "US >  Alamagordo", with two spaces after the first separator. get
      // needs that exact double space, and splitting on " > " yields " Alamagordo" with a leading
      // space, which must be trimmed before comparing it.
      countryMap.put("US >  Alamagordo > Holloman AFB", Pair.of(32.85f,-106.1f));
      // getPartialMatch("Alamagordo") returns all 17 keys of this block, since the label sits in
      // the middle part of each, while "Albuquerque" finds only this one.
      countryMap.put("US >  Alamagordo > Albuquerque AP (S)", Pair.of(35.05f,-106.61667f));
      countryMap.put("US >  Alamagordo > Artesia", Pair.of(32.766666f,-104.38333f));
      countryMap.put("US >  Alamagordo > Carlsbad AP", Pair.of(32.333332f,-104.26667f));
      countryMap.put("US >  Alamagordo > Clovis AP", Pair.of(34.38333f,-103.316666f));
      countryMap.put("US >  Alamagordo > Farmington AP", Pair.of(36.733334f,-108.23333f));
      countryMap.put("US >  Alamagordo > Gallup", Pair.of(35.516666f,-108.78333f));
      countryMap.put("US >  Alamagordo > Grants", Pair.of(35.166668f,-107.9f));
      countryMap.put("US >  Alamagordo > Hobbs AP", Pair.of(32.75f,-103.21667f));
      countryMap.put("US >  Alamagordo > Las Cruces", Pair.of(32.3f,-106.916664f));
      countryMap.put("US >  Alamagordo > Los Alamos", Pair.of(35.86667f,-106.316666f));
      countryMap.put("US >  Alamagordo > Raton AP", Pair.of(36.75f,-104.5f));
      countryMap.put("US >  Alamagordo > Roswell, Walker AFB", Pair.of(33.3f,-104.53333f));
      countryMap.put("US >  Alamagordo > Santa Fe CO", Pair.of(35.61667f,-106.083336f));
      countryMap.put("US >  Alamagordo > Silver City AP", Pair.of(32.63333f,-108.166664f));
      countryMap.put("US >  Alamagordo > Socorro AP", Pair.of(34.05f,-106.88333f));
      countryMap.put("US >  Alamagordo > Tucumcari AP", Pair.of(35.183334f,-103.6f));
      // NEW YORK has 35 keys. "Albany" also appears under OREGON, so getPartialMatch("Albany")
      // returns three pairs: "Albany, Turner AFB" under GEORGIA, then the two NEW YORK Albany
      // keys, then the OREGON one. Correction on count: that search returns four pairs in this
      // array order.
      countryMap.put("US > NEW YORK > Albany AP (S)", Pair.of(42.75f,-73.8f));
      countryMap.put("US > NEW YORK > Albany Co", Pair.of(42.65f,-73.75f));
      countryMap.put("US > NEW YORK > Auburn", Pair.of(42.9f,-76.53333f));
      countryMap.put("US > NEW YORK > Batavia", Pair.of(43.0f,-78.183334f));
      countryMap.put("US > NEW YORK > Binghamton AP", Pair.of(42.216667f,-75.98333f));
      countryMap.put("US > NEW YORK > Buffalo AP", Pair.of(42.933334f,-78.73333f));
      countryMap.put("US > NEW YORK > Cortland", Pair.of(42.6f,-76.183334f));
      countryMap.put("US > NEW YORK > Dunkirk", Pair.of(42.483334f,-79.26667f));
      countryMap.put("US > NEW YORK > Elmira AP", Pair.of(42.166668f,-76.9f));
      countryMap.put("US > NEW YORK > Geneva (S)", Pair.of(42.75f,-76.9f));
      countryMap.put("US > NEW YORK > Glens Falls", Pair.of(43.333332f,-73.61667f));
      countryMap.put("US > NEW YORK > Gloversville", Pair.of(43.033333f,-74.35f));
      countryMap.put("US > NEW YORK > Hornell", Pair.of(42.35f,-77.7f));
      countryMap.put("US > NEW YORK > Ithaca (S)", Pair.of(42.45f,-76.48333f));
      countryMap.put("US > NEW YORK > Jamestown", Pair.of(42.11667f,-79.23333f));
      countryMap.put("US > NEW YORK > Kingston", Pair.of(41.933334f,-74.0f));
      countryMap.put("US > NEW YORK > Lockport", Pair.of(43.15f,-79.25f));
      countryMap.put("US > NEW YORK > Massena AP", Pair.of(44.933334f,-74.85f));
      countryMap.put("US > NEW YORK > Newburgh, Stewart AFB", Pair.of(41.5f,-74.1f));
      // There are three "NYC-" labels. getPartialMatch("NYC") returns Central Park, Kennedy and La
      // Guardia in that order, and the hyphen is matched as a plain character.
      countryMap.put("US > NEW YORK > NYC-Central Park (S)", Pair.of(40.783333f,-73.96667f));
      countryMap.put("US > NEW YORK > NYC-Kennedy AP", Pair.of(40.65f,-73.78333f));
      countryMap.put("US > NEW YORK > NYC-La Guardia AP", Pair.of(40.766666f,-73.9f));
      countryMap.put("US > NEW YORK > Niagara Falls AP", Pair.of(43.1f,-79.95f));
      countryMap.put("US > NEW YORK > Olean", Pair.of(42.233334f,-78.36667f));
      countryMap.put("US > NEW YORK > Oneonta", Pair.of(42.516666f,-75.066666f));
      countryMap.put("US > NEW YORK > Oswego Co", Pair.of(43.466667f,-76.55f));
      countryMap.put("US > NEW YORK > Plattsburg AFB", Pair.of(44.65f,-73.46667f));
      countryMap.put("US > NEW YORK > Poughkeepsie", Pair.of(41.63333f,-73.916664f));
      countryMap.put("US > NEW YORK > Rochester AP", Pair.of(43.11667f,-77.666664f));
      countryMap.put("US > NEW YORK > Rome, Griffiss AFB", Pair.of(43.233334f,-75.416664f));
      countryMap.put("US > NEW YORK > Schenectady (S)", Pair.of(42.85f,-73.95f));
      countryMap.put("US > NEW YORK > Suffolk County AFB", Pair.of(40.85f,-72.63333f));
      countryMap.put("US > NEW YORK > Syracuse AP", Pair.of(43.11667f,-76.11667f));
      countryMap.put("US > NEW YORK > Utica", Pair.of(43.15f,-75.38333f));
      countryMap.put("US > NEW YORK > Watertown", Pair.of(43.983334f,-76.01667f));
      // NORTH CAROLINA has 17 keys. getPartialMatch("NORTH") returns 25 pairs: these and the eight
      // NORTH DAKOTA keys. "North Platte AP (S)" in NEBRASKA matches only the mixed-case "North".
      countryMap.put("US > NORTH CAROLINA > Asheville AP", Pair.of(35.433334f,-82.53333f));
      countryMap.put("US > NORTH CAROLINA > Charlotte AP", Pair.of(35.216667f,-80.933334f));
      // Durham and "Raleigh/Durham AP (S)" hold identical coordinates (35.86667, -78.78333).
      // getPartialMatch("Durham") returns both, Durham first.
      countryMap.put("US > NORTH CAROLINA > Durham", Pair.of(35.86667f,-78.78333f));
      countryMap.put("US > NORTH CAROLINA > Elizabeth City AP", Pair.of(36.266666f,-76.183334f));
      countryMap.put("US > NORTH CAROLINA > Fayetteville, Pope AFB", Pair.of(35.166668f,-79.01667f));
      // This label has no space after its comma, unlike most comma labels, so a search for
      // "Goldsboro, " with a space finds nothing.
      countryMap.put("US > NORTH CAROLINA > Goldsboro,Seymour-Johnson", Pair.of(35.333332f,-77.96667f));
      countryMap.put("US > NORTH CAROLINA > Greensboro AP (S)", Pair.of(36.083332f,-79.95f));
      countryMap.put("US > NORTH CAROLINA > Greenville", Pair.of(35.61667f,-77.416664f));
      countryMap.put("US > NORTH CAROLINA > Henderson", Pair.of(36.36667f,-78.416664f));
      countryMap.put("US > NORTH CAROLINA > Hickory", Pair.of(35.75f,-81.38333f));
      countryMap.put("US > NORTH CAROLINA > Jacksonville", Pair.of(34.833332f,-77.61667f));
      countryMap.put("US > NORTH CAROLINA > Lumberton", Pair.of(34.61667f,-79.066666f));
      countryMap.put("US > NORTH CAROLINA > New Bern AP", Pair.of(35.083332f,-77.05f));
      countryMap.put("US > NORTH CAROLINA > Raleigh/Durham AP (S)", Pair.of(35.86667f,-78.78333f));
      countryMap.put("US > NORTH CAROLINA > Rocky Mount", Pair.of(35.966667f,-77.8f));
      countryMap.put("US > NORTH CAROLINA > Wilmington AP", Pair.of(34.266666f,-77.916664f));
      countryMap.put("US > NORTH CAROLINA > Winston-Salem AP", Pair.of(36.13333f,-80.21667f));
      // NORTH DAKOTA has eight keys. "Jamestown" also appears under NEW YORK, so
      // getPartialMatch("Jamestown") returns two pairs, NEW YORK first.
      countryMap.put("US > NORTH DAKOTA > Bismarck AP (S)", Pair.of(46.766666f,-100.75f));
      countryMap.put("US > NORTH DAKOTA > Devils Lake", Pair.of(48.11667f,-98.9f));
      countryMap.put("US > NORTH DAKOTA > Dickinson AP", Pair.of(46.8f,-102.8f));
      countryMap.put("US > NORTH DAKOTA > Fargo AP", Pair.of(46.9f,-96.8f));
      countryMap.put("US > NORTH DAKOTA > Grand Forks AP", Pair.of(47.95f,-97.4f));
      countryMap.put("US > NORTH DAKOTA > Jamestown AP", Pair.of(46.916668f,-98.683334f));
      countryMap.put("US > NORTH DAKOTA > Minot AP", Pair.of(48.416668f,-101.35f));
      countryMap.put("US > NORTH DAKOTA > Williston", Pair.of(48.15f,-103.583336f));
      // OHIO has 30 keys. Many of its place labels also occur in other states (Athens, Marion,
      // Norwalk, Warren, Lancaster, Fremont), so searches by place name often return more than one
      // pair.
      countryMap.put("US > OHIO > Akron-Canton AP", Pair.of(40.916668f,-81.433334f));
      countryMap.put("US > OHIO > Ashtabula", Pair.of(41.85f,-80.8f));
      countryMap.put("US > OHIO > Athens", Pair.of(39.333332f,-82.1f));
      countryMap.put("US > OHIO > Bowling Green", Pair.of(41.38333f,-83.63333f));
      countryMap.put("US > OHIO > Cambridge", Pair.of(40.066666f,-81.583336f));
      countryMap.put("US > OHIO > Chillicothe", Pair.of(39.35f,-83.0f));
      countryMap.put("US > OHIO > Cincinnati Co", Pair.of(39.15f,-84.51667f));
      countryMap.put("US > OHIO > Cleveland AP (S)", Pair.of(41.4f,-81.85f));
      countryMap.put("US > OHIO > Columbus AP (S)", Pair.of(40.0f,-82.88333f));
      countryMap.put("US > OHIO > Dayton AP", Pair.of(39.9f,-84.21667f));
      countryMap.put("US > OHIO > Defiance", Pair.of(41.283333f,-84.38333f));
      countryMap.put("US > OHIO > Findlay AP", Pair.of(41.016666f,-83.666664f));
      countryMap.put("US > OHIO > Fremont", Pair.of(41.333332f,-83.11667f));
      countryMap.put("US > OHIO > Hamilton", Pair.of(39.4f,-84.583336f));
      countryMap.put("US > OHIO > Lancaster", Pair.of(39.733334f,-82.63333f));
      countryMap.put("US > OHIO > Lima", Pair.of(40.7f,-84.03333f));
      countryMap.put("US > OHIO > Mansfield AP", Pair.of(40.816666f,-82.51667f));
      countryMap.put("US > OHIO > Marion", Pair.of(40.6f,-83.166664f));
      countryMap.put("US > OHIO > Middletown", Pair.of(39.516666f,-84.416664f));
      countryMap.put("US > OHIO > Newark", Pair.of(40.016666f,-82.46667f));
      countryMap.put("US > OHIO > Norwalk", Pair.of(41.266666f,-82.61667f));
      countryMap.put("US > OHIO > Portsmouth", Pair.of(38.75f,-82.916664f));
      countryMap.put("US > OHIO > Sandusky Co", Pair.of(41.45f,-82.71667f));
      countryMap.put("US > OHIO > Springfield", Pair.of(39.833332f,-83.833336f));
      countryMap.put("US > OHIO > Steubenville", Pair.of(40.38333f,-80.63333f));
      countryMap.put("US > OHIO > Toledo AP", Pair.of(41.6f,-83.8f));
      countryMap.put("US > OHIO > Warren", Pair.of(41.333332f,-80.85f));
      countryMap.put("US > OHIO > Wooster", Pair.of(40.783333f,-81.916664f));
      countryMap.put("US > OHIO > Youngstown AP", Pair.of(41.266666f,-80.666664f));
      countryMap.put("US > OHIO > Zanesville AP", Pair.of(39.95f,-81.9f));
      // OKLAHOMA has 16 keys. Chickasha and "Enid, Vance AFB" share the longitude -97.916664 but
      // differ in latitude by 1.3 degrees.
      countryMap.put("US > OKLAHOMA > Ada", Pair.of(34.783333f,-96.683334f));
      countryMap.put("US > OKLAHOMA > Altus AFB", Pair.of(34.65f,-99.26667f));
      countryMap.put("US > OKLAHOMA > Ardmore", Pair.of(34.3f,-97.01667f));
      countryMap.put("US > OKLAHOMA > Bartlesville", Pair.of(36.75f,-96.0f));
      countryMap.put("US > OKLAHOMA > Chickasha", Pair.of(35.05f,-97.916664f));
      countryMap.put("US > OKLAHOMA > Enid, Vance AFB", Pair.of(36.35f,-97.916664f));
      countryMap.put("US > OKLAHOMA > Lawton AP", Pair.of(34.566666f,-98.416664f));
      countryMap.put("US > OKLAHOMA > McAlester", Pair.of(34.833332f,-95.916664f));
      countryMap.put("US > OKLAHOMA > Muskogee AP", Pair.of(35.666668f,-95.36667f));
      countryMap.put("US > OKLAHOMA > Norman", Pair.of(35.25f,-97.48333f));
      countryMap.put("US > OKLAHOMA > Oklahoma City AP (S)", Pair.of(35.4f,-97.6f));
      countryMap.put("US > OKLAHOMA > Ponca City", Pair.of(36.733334f,-97.1f));
      countryMap.put("US > OKLAHOMA > Seminole", Pair.of(35.233334f,-96.666664f));
      countryMap.put("US > OKLAHOMA > Stillwater (S)", Pair.of(36.166668f,-97.083336f));
      countryMap.put("US > OKLAHOMA > Tulsa AP", Pair.of(36.2f,-95.9f));
      countryMap.put("US > OKLAHOMA > Woodward", Pair.of(36.6f,-99.51667f));
      // OREGON has 15 keys. "Portland AP" and "Portland Co" differ by about 0.066667 in latitude
      // and 0.066664 in longitude.
      countryMap.put("US > OREGON > Albany", Pair.of(44.63333f,-123.11667f));
      countryMap.put("US > OREGON > Astoria AP (S)", Pair.of(46.15f,-123.88333f));
      countryMap.put("US > OREGON > Baker AP", Pair.of(44.833332f,-117.816666f));
      countryMap.put("US > OREGON > Bend", Pair.of(44.066666f,-121.316666f));
      countryMap.put("US > OREGON > Corvallis (S)", Pair.of(44.5f,-123.28333f));
      countryMap.put("US > OREGON > Eugene AP", Pair.of(44.11667f,-123.21667f));
      countryMap.put("US > OREGON > Grants Pass", Pair.of(42.433334f,-123.316666f));
      countryMap.put("US > OREGON > Klamath Falls AP", Pair.of(42.15f,-121.73333f));
      countryMap.put("US > OREGON > Medford AP (S)", Pair.of(42.36667f,-122.86667f));
      countryMap.put("US > OREGON > Pendleton AP", Pair.of(45.683334f,-118.85f));
      countryMap.put("US > OREGON > Portland AP", Pair.of(45.6f,-122.6f));
      countryMap.put("US > OREGON > Portland Co", Pair.of(45.533333f,-122.666664f));
      countryMap.put("US > OREGON > Roseburg AP", Pair.of(43.233334f,-123.36667f));
      countryMap.put("US > OREGON > Salem AP", Pair.of(44.916668f,-123.01667f));
      countryMap.put("US > OREGON > The Dalles", Pair.of(45.6f,-121.2f));
      // PENNSYLVANIA has 22 keys. Searches for "Warren" and "Lancaster" each return two pairs, the
      // OHIO key before this state's.
      countryMap.put("US > PENNSYLVANIA > Allentown AP", Pair.of(40.65f,-75.433334f));
      countryMap.put("US > PENNSYLVANIA > Altoona Co", Pair.of(40.3f,-78.316666f));
      countryMap.put("US > PENNSYLVANIA > Butler", Pair.of(40.86667f,-79.9f));
      countryMap.put("US > PENNSYLVANIA > Chambersburg", Pair.of(39.933334f,-77.63333f));
      countryMap.put("US > PENNSYLVANIA > Erie AP", Pair.of(42.083332f,-80.183334f));
      countryMap.put("US > PENNSYLVANIA > Harrisburg AP", Pair.of(40.2f,-76.76667f));
      countryMap.put("US > PENNSYLVANIA > Johnstown", Pair.of(40.316666f,-78.833336f));
      countryMap.put("US > PENNSYLVANIA > Lancaster", Pair.of(40.11667f,-76.3f));
      countryMap.put("US > PENNSYLVANIA > Meadville", Pair.of(41.63333f,-80.166664f));
      countryMap.put("US > PENNSYLVANIA > New Castle", Pair.of(41.016666f,-80.36667f));
      countryMap.put("US > PENNSYLVANIA > Philadelphia AP", Pair.of(39.88333f,-75.25f));
      // Pittsburgh AP and Pittsburgh Co differ by 0.05 in latitude and 0.21667 in longitude.
      // getPartialMatch("Pittsburgh") returns both, AP first.
      countryMap.put("US > PENNSYLVANIA > Pittsburgh AP", Pair.of(40.5f,-80.21667f));
      countryMap.put("US > PENNSYLVANIA > Pittsburgh Co", Pair.of(40.45f,-80.0f));
      countryMap.put("US > PENNSYLVANIA > Reading Co", Pair.of(40.333332f,-75.63333f));
      countryMap.put("US > PENNSYLVANIA > Scranton/Wilkes-Barre", Pair.of(41.333332f,-75.73333f));
      countryMap.put("US > PENNSYLVANIA > State College (S)", Pair.of(40.8f,-77.86667f));
      countryMap.put("US > PENNSYLVANIA > Sunbury", Pair.of(40.88333f,-76.76667f));
      countryMap.put("US > PENNSYLVANIA > Uniontown", Pair.of(39.916668f,-79.71667f));
      countryMap.put("US > PENNSYLVANIA > Warren", Pair.of(41.85f,-79.13333f));
      countryMap.put("US > PENNSYLVANIA > West Chester", Pair.of(39.966667f,-75.63333f));
      countryMap.put("US > PENNSYLVANIA > Williamsport AP", Pair.of(41.25f,-76.916664f));
      countryMap.put("US > PENNSYLVANIA > York", Pair.of(39.916668f,-76.75f));
      // RHODE ISLAND has two keys. "Newport (S)" is mixed case, so it does not match "NEW".
      countryMap.put("US > RHODE ISLAND > Newport (S)", Pair.of(41.5f,-71.333336f));
      countryMap.put("US > RHODE ISLAND > Providence AP", Pair.of(41.733334f,-71.433334f));
      // SOUTH CAROLINA has 12 keys. "Anderson" also appears under INDIANA, so a search for it
      // returns two pairs, INDIANA first.
      countryMap.put("US > SOUTH CAROLINA > Anderson", Pair.of(34.5f,-82.71667f));
      // getPartialMatch("Charleston") returns three pairs: the two SOUTH CAROLINA keys and "US >
      // WEST VIRGINIA > Charleston AP", in that order.
      countryMap.put("US > SOUTH CAROLINA > Charleston AFB (S)", Pair.of(32.9f,-80.03333f));
      countryMap.put("US > SOUTH CAROLINA > Charleston Co", Pair.of(32.9f,-79.96667f));
      countryMap.put("US > SOUTH CAROLINA > Columbia AP", Pair.of(33.95f,-81.11667f));
      countryMap.put("US > SOUTH CAROLINA > Florence AP", Pair.of(34.183334f,-79.71667f));
      countryMap.put("US > SOUTH CAROLINA > Georgetown", Pair.of(33.38333f,-79.28333f));
      countryMap.put("US > SOUTH CAROLINA > Greenville AP", Pair.of(34.9f,-82.21667f));
      countryMap.put("US > SOUTH CAROLINA > Greenwood", Pair.of(34.166668f,-82.11667f));
      countryMap.put("US > SOUTH CAROLINA > Orangeburg", Pair.of(33.5f,-80.86667f));
      countryMap.put("US > SOUTH CAROLINA > Rock Hill", Pair.of(34.983334f,-80.96667f));
      countryMap.put("US > SOUTH CAROLINA > Spartanburg AP", Pair.of(34.966667f,-82.0f));
      countryMap.put("US > SOUTH CAROLINA > Sumter, Shaw AFB", Pair.of(33.9f,-80.36667f));
      // SOUTH DAKOTA has nine keys. "Watertown AP" here and "Watertown" under NEW YORK both match
      // "Watertown".
      countryMap.put("US > SOUTH DAKOTA > Aberdeen AP", Pair.of(45.45f,-98.433334f));
      countryMap.put("US > SOUTH DAKOTA > Brookings", Pair.of(44.3f,-96.8f));
      countryMap.put("US > SOUTH DAKOTA > Huron AP", Pair.of(44.38333f,-98.21667f));
      countryMap.put("US > SOUTH DAKOTA > Mitchell", Pair.of(43.683334f,-98.01667f));
      countryMap.put("US > SOUTH DAKOTA > Pierre AP", Pair.of(44.38333f,-100.28333f));
      countryMap.put("US > SOUTH DAKOTA > Rapid City AP (S)", Pair.of(44.05f,-103.066666f));
      countryMap.put("US > SOUTH DAKOTA > Sioux Falls AP", Pair.of(43.566666f,-96.73333f));
      countryMap.put("US > SOUTH DAKOTA > Watertown AP", Pair.of(44.916668f,-97.15f));
      countryMap.put("US > SOUTH DAKOTA > Yankton", Pair.of(42.916668f,-97.38333f));
      // TENNESSEE has 13 keys. "Greenville" occurs in six keys across ILLINOIS, MISSISSIPPI, both
      // Carolinas, TENNESSEE and TEXAS.
      countryMap.put("US > TENNESSEE > Athens", Pair.of(35.433334f,-84.583336f));
      countryMap.put("US > TENNESSEE > Bristol-Tri City AP", Pair.of(36.483334f,-82.4f));
      countryMap.put("US > TENNESSEE > Chattanooga AP", Pair.of(35.033333f,-85.2f));
      countryMap.put("US > TENNESSEE > Clarksville", Pair.of(36.55f,-87.36667f));
      countryMap.put("US > TENNESSEE > Columbia", Pair.of(35.63333f,-87.03333f));
      countryMap.put("US > TENNESSEE > Dyersburg", Pair.of(36.016666f,-89.4f));
      countryMap.put("US > TENNESSEE > Greenville", Pair.of(36.066666f,-82.833336f));
      countryMap.put("US > TENNESSEE > Jackson AP", Pair.of(35.6f,-88.916664f));
      countryMap.put("US > TENNESSEE > Knoxville AP", Pair.of(35.816666f,-83.98333f));
      countryMap.put("US > TENNESSEE > Memphis AP", Pair.of(35.05f,-90.0f));
      countryMap.put("US > TENNESSEE > Murfreesboro", Pair.of(34.916668f,-86.46667f));
      countryMap.put("US > TENNESSEE > Nashville AP (S)", Pair.of(36.11667f,-86.683334f));
      countryMap.put("US > TENNESSEE > Tullahoma", Pair.of(35.38333f,-86.083336f));
      // TEXAS has 39 keys. getPartialMatch("TEXAS") returns those alone, not the San Angelo block
      // further on, which carries no TEXAS label.
      countryMap.put("US > TEXAS > Abilene AP", Pair.of(32.416668f,-99.683334f));
      countryMap.put("US > TEXAS > Alice AP", Pair.of(27.733334f,-98.03333f));
      countryMap.put("US > TEXAS > Amarillo AP", Pair.of(35.233334f,-100.7f));
      countryMap.put("US > TEXAS > Austin AP", Pair.of(30.3f,-97.7f));
      countryMap.put("US > TEXAS > Bay City", Pair.of(29.0f,-95.96667f));
      // Beaumont and "Port Arthur AP" have identical coordinates (29.95, -94.01667). Only their
      // keys separate the two map entries.
      countryMap.put("US > TEXAS > Beaumont", Pair.of(29.95f,-94.01667f));
      countryMap.put("US > TEXAS > Beeville", Pair.of(28.366667f,-97.666664f));
      countryMap.put("US > TEXAS > Big Spring AP (S)", Pair.of(32.3f,-101.45f));
      countryMap.put("US > TEXAS > Brownsville AP (S)", Pair.of(25.9f,-97.433334f));
      countryMap.put("US > TEXAS > Brownwood", Pair.of(31.8f,-98.95f));
      countryMap.put("US > TEXAS > Bryan AP", Pair.of(30.666668f,-96.55f));
      countryMap.put("US > TEXAS > Corpus Christi AP", Pair.of(27.766666f,-97.5f));
      countryMap.put("US > TEXAS > Corsicana", Pair.of(32.083332f,-96.46667f));
      countryMap.put("US > TEXAS > Dallas AP", Pair.of(32.85f,-96.85f));
      countryMap.put("US > TEXAS > Del Rio, Laughlin AFB", Pair.of(29.366667f,-100.78333f));
      countryMap.put("US > TEXAS > Denton", Pair.of(33.2f,-97.1f));
      countryMap.put("US > TEXAS > Eagle Pass", Pair.of(28.866667f,-100.53333f));
      countryMap.put("US > TEXAS > El Paso AP (S)", Pair.of(31.8f,-106.4f));
      countryMap.put("US > TEXAS > Fort Worth AP (S)", Pair.of(32.833332f,-97.05f));
      countryMap.put("US > TEXAS > Galveston AP", Pair.of(29.3f,-94.8f));
      countryMap.put("US > TEXAS > Greenville", Pair.of(33.066666f,-96.05f));
      countryMap.put("US > TEXAS > Harlingen", Pair.of(26.233334f,-97.65f));
      // Houston AP and Houston Co differ by about 0.016667 in both latitude and longitude.
      // getPartialMatch("Houston") returns both, AP first.
      countryMap.put("US > TEXAS > Houston AP", Pair.of(29.966667f,-95.35f));
      countryMap.put("US > TEXAS > Houston Co", Pair.of(29.983334f,-95.36667f));
      countryMap.put("US > TEXAS > Huntsville", Pair.of(30.716667f,-95.55f));
      countryMap.put("US > TEXAS > Killeen, Robert Gray AAF", Pair.of(31.083332f,-97.683334f));
      countryMap.put("US > TEXAS > Lamesa", Pair.of(32.7f,-101.933334f));
      countryMap.put("US > TEXAS > Laredo AFB", Pair.of(27.533333f,-99.45f));
      countryMap.put("US > TEXAS > Longview", Pair.of(32.466667f,-94.73333f));
      countryMap.put("US > TEXAS > Lubbock AP", Pair.of(33.65f,-101.816666f));
      countryMap.put("US > TEXAS > Lufkin AP", Pair.of(31.416668f,-94.8f));
      countryMap.put("US > TEXAS > Mcallen", Pair.of(26.2f,-98.21667f));
      countryMap.put("US > TEXAS > Midland AP (S)", Pair.of(31.95f,-102.183334f));
      countryMap.put("US > TEXAS > Mineral Wells AP", Pair.of(32.783333f,-98.066666f));
      countryMap.put("US > TEXAS > Palestine Co", Pair.of(31.783333f,-95.63333f));
      countryMap.put("US > TEXAS > Pampa", Pair.of(35.533333f,-100.98333f));
      countryMap.put("US > TEXAS > Pecos", Pair.of(31.416668f,-103.5f));
      countryMap.put("US > TEXAS > Plainview", Pair.of(34.183334f,-101.7f));
      countryMap.put("US > TEXAS > Port Arthur AP", Pair.of(29.95f,-94.01667f));
      // Like the Alamagordo block, these ten keys begin "US >  San Angelo" with a double space.
      // get has to use that exact text, and a search for "San Angelo" returns all ten.
      countryMap.put("US >  San Angelo > Goodfellow AFB", Pair.of(31.433332f,-100.4f));
      countryMap.put("US >  San Angelo > San Antonio AP (S)", Pair.of(29.533333f,-98.46667f));
      countryMap.put("US >  San Angelo > Sherman, Perrin AFB", Pair.of(33.716667f,-96.666664f));
      countryMap.put("US >  San Angelo > Snyder", Pair.of(32.716667f,-100.916664f));
      countryMap.put("US >  San Angelo > Temple", Pair.of(31.1f,-97.35f));
      countryMap.put("US >  San Angelo > Tyler AP", Pair.of(32.35f,-95.26667f));
      countryMap.put("US >  San Angelo > Vernon", Pair.of(34.166668f,-99.3f));
      countryMap.put("US >  San Angelo > Victoria AP", Pair.of(28.85f,-96.916664f));
      countryMap.put("US >  San Angelo > Waco AP", Pair.of(31.616667f,-97.21667f));
      countryMap.put("US >  San Angelo > Wichita Falls AP", Pair.of(33.966667f,-98.48333f));
      // UTAH has ten keys. "St George Co" has no period after "St", so a search for "St." does not
      // find it.
      countryMap.put("US > UTAH > Cedar City AP", Pair.of(37.7f,-113.1f));
      countryMap.put("US > UTAH > Logan", Pair.of(41.75f,-111.816666f));
      countryMap.put("US > UTAH > Moab", Pair.of(38.6f,-109.6f));
      countryMap.put("US > UTAH > Ogden AP", Pair.of(41.2f,-112.01667f));
      countryMap.put("US > UTAH > Price", Pair.of(39.61667f,-110.833336f));
      countryMap.put("US > UTAH > Provo", Pair.of(40.216667f,-111.71667f));
      countryMap.put("US > UTAH > Richfield", Pair.of(38.766666f,-112.083336f));
      countryMap.put("US > UTAH > St George Co", Pair.of(37.033333f,-113.51667f));
      countryMap.put("US > UTAH > Salt Lake City AP (S)", Pair.of(40.766666f,-111.96667f));
      countryMap.put("US > UTAH > Vernal AP", Pair.of(40.45f,-109.51667f));
      // VERMONT has three keys. "Burlington AP (S)" here and "Burlington AP" under IOWA both match
      // "Burlington AP".
      countryMap.put("US > VERMONT > Barre", Pair.of(44.2f,-72.51667f));
      countryMap.put("US > VERMONT > Burlington AP (S)", Pair.of(44.466667f,-73.15f));
      countryMap.put("US > VERMONT > Rutland", Pair.of(43.6f,-72.96667f));
      // VIRGINIA has eleven keys. Each of them also matches "VIRGINIA" together with the WEST
      // VIRGINIA keys, so "US > VIRGINIA" is needed to select this block alone.
      countryMap.put("US > VIRGINIA > Charlottesville", Pair.of(38.033333f,-78.51667f));
      countryMap.put("US > VIRGINIA > Danville AP", Pair.of(36.566666f,-79.333336f));
      countryMap.put("US > VIRGINIA > Fredericksburg", Pair.of(38.3f,-77.46667f));
      countryMap.put("US > VIRGINIA > Harrisonburg", Pair.of(38.45f,-78.9f));
      countryMap.put("US > VIRGINIA > Lynchburg AP", Pair.of(37.333332f,-79.2f));
      countryMap.put("US > VIRGINIA > Norfolk AP", Pair.of(36.9f,-76.2f));
      countryMap.put("US > VIRGINIA > Petersburg", Pair.of(37.183334f,-77.51667f));
      countryMap.put("US > VIRGINIA > Richmond AP", Pair.of(37.5f,-77.333336f));
      countryMap.put("US > VIRGINIA > Roanoke AP", Pair.of(37.316666f,-79.96667f));
      countryMap.put("US > VIRGINIA > Staunton", Pair.of(38.266666f,-78.9f));
      countryMap.put("US > VIRGINIA > Winchester", Pair.of(39.2f,-78.166664f));
      // WASHINGTON has 18 keys. "Aberdeen" also appears as "US > SOUTH DAKOTA > Aberdeen AP", so
      // that search returns two pairs.
      countryMap.put("US > WASHINGTON > Aberdeen", Pair.of(46.983334f,-123.816666f));
      countryMap.put("US > WASHINGTON > Bellingham AP", Pair.of(48.8f,-122.53333f));
      countryMap.put("US > WASHINGTON > Bremerton", Pair.of(47.566666f,-122.666664f));
      countryMap.put("US > WASHINGTON > Ellensburg AP", Pair.of(47.033333f,-120.51667f));
      countryMap.put("US > WASHINGTON > Everett, Paine AFB", Pair.of(47.916668f,-122.28333f));
      countryMap.put("US > WASHINGTON > Kennewick", Pair.of(46.216667f,-119.13333f));
      countryMap.put("US > WASHINGTON > Longview", Pair.of(46.166668f,-122.933334f));
      countryMap.put("US > WASHINGTON > Moses Lake, Larson AFB", Pair.of(47.2f,-119.316666f));
      countryMap.put("US > WASHINGTON > Olympia AP", Pair.of(46.966667f,-122.9f));
      countryMap.put("US > WASHINGTON > Port Angeles", Pair.of(48.11667f,-123.433334f));
      // All three Seattle keys share longitude -122.3. getPartialMatch("Seattle") returns Boeing
      // Field, Co and Tacoma AP in that order, and "Seattle-" returns only the two hyphenated
      // ones.
      countryMap.put("US > WASHINGTON > Seattle-Boeing Field", Pair.of(47.533333f,-122.3f));
      countryMap.put("US > WASHINGTON > Seattle Co (S)", Pair.of(47.65f,-122.3f));
      countryMap.put("US > WASHINGTON > Seattle-Tacoma AP (S)", Pair.of(47.45f,-122.3f));
      countryMap.put("US > WASHINGTON > Spokane AP (S)", Pair.of(47.63333f,-117.51667f));
      countryMap.put("US > WASHINGTON > Tacoma, McChord AFB", Pair.of(47.25f,-122.5f));
      countryMap.put("US > WASHINGTON > Walla Walla AP", Pair.of(46.1f,-118.28333f));
      countryMap.put("US > WASHINGTON > Wenatchee", Pair.of(47.416668f,-120.316666f));
      countryMap.put("US > WASHINGTON > Yakima AP", Pair.of(46.566666f,-120.53333f));
      // WEST VIRGINIA has ten keys, and each also matches "VIRGINIA". "Huntington Co" here and
      // "Huntington" under INDIANA both match "Huntington".
      countryMap.put("US > WEST VIRGINIA > Beckley", Pair.of(37.783333f,-81.11667f));
      countryMap.put("US > WEST VIRGINIA > Bluefield AP", Pair.of(37.3f,-81.21667f));
      countryMap.put("US > WEST VIRGINIA > Charleston AP", Pair.of(38.36667f,-81.6f));
      countryMap.put("US > WEST VIRGINIA > Clarksburg", Pair.of(39.266666f,-80.35f));
      countryMap.put("US > WEST VIRGINIA > Elkins AP", Pair.of(38.88333f,-79.85f));
      countryMap.put("US > WEST VIRGINIA > Huntington Co", Pair.of(38.416668f,-82.5f));
      countryMap.put("US > WEST VIRGINIA > Martinsburg AP", Pair.of(39.4f,-77.98333f));
      countryMap.put("US > WEST VIRGINIA > Morgantown AP", Pair.of(39.65f,-79.916664f));
      countryMap.put("US > WEST VIRGINIA > Parkersburg Co", Pair.of(39.266666f,-81.566666f));
      countryMap.put("US > WEST VIRGINIA > Wheeling", Pair.of(40.11667f,-80.7f));
      // WISCONSIN has 16 keys. "Madison AP (S)" carries the "(S)" suffix, so get without it
      // returns null.
      countryMap.put("US > WISCONSIN > Appleton", Pair.of(44.25f,-88.38333f));
      countryMap.put("US > WISCONSIN > Ashland", Pair.of(46.566666f,-90.96667f));
      countryMap.put("US > WISCONSIN > Beloit", Pair.of(42.5f,-89.03333f));
      countryMap.put("US > WISCONSIN > Eau Claire AP", Pair.of(44.86667f,-91.48333f));
      countryMap.put("US > WISCONSIN > Fond Du Lac", Pair.of(43.8f,-88.45f));
      countryMap.put("US > WISCONSIN > Green Bay AP", Pair.of(44.483334f,-88.13333f));
      countryMap.put("US > WISCONSIN > La Crosse AP", Pair.of(43.86667f,-91.25f));
      countryMap.put("US > WISCONSIN > Madison AP (S)", Pair.of(43.13333f,-89.333336f));
      countryMap.put("US > WISCONSIN > Manitowoc", Pair.of(44.1f,-87.683334f));
      countryMap.put("US > WISCONSIN > Marinette", Pair.of(45.1f,-87.63333f));
      countryMap.put("US > WISCONSIN > Milwaukee AP", Pair.of(42.95f,-87.9f));
      countryMap.put("US > WISCONSIN > Racine", Pair.of(42.716667f,-87.85f));
      countryMap.put("US > WISCONSIN > Sheboygan", Pair.of(43.75f,-87.71667f));
      countryMap.put("US > WISCONSIN > Stevens Point", Pair.of(44.5f,-89.566666f));
      countryMap.put("US > WISCONSIN > Waukesha", Pair.of(43.016666f,-88.23333f));
      countryMap.put("US > WISCONSIN > Wausau AP", Pair.of(44.916668f,-89.61667f));
      // WYOMING has eleven keys, and this is the last US block, after which the remaining country
      // keys follow.
      countryMap.put("US > WYOMING > Casper AP", Pair.of(42.916668f,-106.46667f));
      countryMap.put("US > WYOMING > Cheyenne", Pair.of(41.15f,-104.816666f));
      countryMap.put("US > WYOMING > Cody AP", Pair.of(44.55f,-109.066666f));
      countryMap.put("US > WYOMING > Evanston", Pair.of(41.266666f,-110.95f));
      countryMap.put("US > WYOMING > Lander AP (S)", Pair.of(42.816666f,-108.73333f));
      countryMap.put("US > WYOMING > Laramie AP (S)", Pair.of(41.316666f,-105.683334f));
      countryMap.put("US > WYOMING > Newcastle", Pair.of(43.85f,-104.21667f));
      countryMap.put("US > WYOMING > Rawlins", Pair.of(41.8f,-107.2f));
      countryMap.put("US > WYOMING > Rock Springs AP", Pair.of(41.6f,-109.0f));
      countryMap.put("US > WYOMING > Sheridan AP", Pair.of(44.766666f,-106.96667f));
      countryMap.put("US > WYOMING > Torrington", Pair.of(42.083332f,-104.21667f));
      // After the US blocks the declared order returns to country keys. VENEZUELA has two, Caracas
      // and Maracaibo.
      countryMap.put("VENEZUELA > Caracas", Pair.of(10.5f,-66.933334f));
      countryMap.put("VENEZUELA > Maracaibo", Pair.of(10.65f,-71.6f));
      countryMap.put("VIETNAM > Da Nang", Pair.of(16.066668f,108.21667f));
      countryMap.put("VIETNAM > Hanoi", Pair.of(21.033333f,105.86667f));
      // The parenthesised name is part of the key, so both getPartialMatch("Saigon") and
      // getPartialMatch("Ho Chi Minh") return this one entry.
      countryMap.put("VIETNAM > Ho Chi Minh City (Saigon)", Pair.of(10.783333f,106.7f));
      countryMap.put("YUGOSLAVIA > Belgrade", Pair.of(44.8f,20.466667f));
      countryMap.put("ZAIRE > Kinshasa (Leopoldville)", Pair.of(-4.333333f,15.3f));
      // This is the last put. Once the static block ends, the countries array initialiser below
      // runs, so both structures are complete before any method can be called.
      countryMap.put("ZAIRE > Kisangani (Stanleyville)", Pair.of(-0.433333f,15.233333f));
      };


   /**
    * Lists the map's keys in a fixed order. getPartialMatch iterates this array instead of the map
    * so that results follow the declared order, which HashMap iteration does not keep. Each string
    * must equal its map key character for character, or HashMap.get returns null for it. The
    * Sikeston key appears twice here, matching its two puts.
    */
   private static String[] countries = new String[]{
      "AFGHANISTAN > Kabul",
      "ALGERIA > Algiers",
      "ARGENTINA > Buenos Aires",
      "ARGENTINA > Cordoba",
      "ARGENTINA > Tucuman",
      "AUSTRALIA > Adelaide",
      "AUSTRALIA > Alice Springs",
      "AUSTRALIA > Brisbane",
      "AUSTRALIA > Darwin",
      "AUSTRALIA > Melbourne",
      "AUSTRALIA > Perth",
      "AUSTRALIA > Sydney",
      "AUSTRIA > Vienna",
      "AZORES > Lajes (Terceira)",
      "BAHAMAS > Nassau",
      "BANGLADESH > Chittagong",
      "BELGIUM > Brussels",
      "BERMUDA > Kindley AFB",
      "BOLIVIA > La Paz",
      "BRAZIL > Belem",
      "BRAZIL > Belo Horizonte",
      "BRAZIL > Brasilia",
      "BRAZIL > Curitiba",
      "BRAZIL > Fortaleza",
      "BRAZIL > Porto Alegre",
      "BRAZIL > Recife",
      "BRAZIL > Rio De Janeiro",
      "BRAZIL > Salvador",
      "BRAZIL > Sao Paulo",
      "BELIZE > Belize",
      "BULGARIA > Sofia",
      "BURMA > Mandalay",
      "BURMA > Rangoon",
      "CAMBODIA > Phnom Penh",
      "CHILE > Punta Arenas",
      "CHILE > Santiago",
      "CHILE > Valparaiso",
      "CHINA > Chongquing",
      "CHINA > Shanghai",
      "COLOMBIA > Baranquilla",
      "COLOMBIA > Bogota",
      "COLOMBIA > Cali",
      "COLOMBIA > Medellin",
      "CONGO > Brazzaville",
      "CUBA > Guantanamo Bay",
      "CUBA > Havana",
      "CZECHOSLOVAKIA > Prague",
      "DENMARK > Copenhagen",
      "DOMINICAN REPUBLIC > Santo Domingo",
      "EQUADOR > Guayaquil",
      "EQUADOR > Quito",
      "EGYPT > Cairo",
      "EL SALVADOR > San Salvador",
      "ETHIOPIA > Addis Ababa",
      "ETHIOPIA > Asmara",
      "FINLAND > Helsinki",
      "FRANCE > Lyon",
      "FRANCE > Marseilles",
      "FRANCE > Nantes",
      "FRANCE > Nice",
      "FRANCE > Paris",
      "FRANCE > Strasbourg",
      "FRENCH GUIANA > Cayenne",
      "GERMANY > Berlin (West)",
      "GERMANY > Hamburg",
      "GERMANY > Hannover",
      "GERMANY > Mannheim",
      "GERMANY > Munich",
      "GHANA > Accra",
      "GIBRALTAR > Gibraltar",
      "GREECE > Athens",
      "GREECE > Thessaloniki",
      "GREENLAND > Narsarssuaq",
      "GUATEMALA > Guatemala City",
      "GUYANA > Georgetown",
      "HAITI > Port Au Prince",
      "HONDURAS > Tegucigalpa",
      "HONG KONG > Hong Kong",
      "HUNGARY > Budapest",
      "ICELAND > Reykjavik",
      "INDIA > Ahmenabad",
      "INDIA > Bangalore",
      "INDIA > Bombay",
      "INDIA > Calcutta",
      "INDIA > Madras",
      "INDIA > Nagpur",
      "INDIA > New Delhi",
      "INDONESIA > Djakarta",
      "INDONESIA > Kupang",
      "INDONESIA > Makassar",
      "INDONESIA > Medan",
      "INDONESIA > Palembang",
      "INDONESIA > Surabaya",
      "IRAN > Abadan",
      "IRAN > Meshed",
      "IRAN > Tehran",
      "IRAQ > Baghdad",
      "IRAQ > Mosul",
      "IRELAND > Dublin",
      "IRELAND > Shannon",
      "IRIAN BARAT > Manokwari",
      "ISRAEL > Jerusalem",
      "ISRAEL > Tel Aviv",
      "ITALY > Milan",
      "ITALY > Naples",
      "ITALY > Rome",
      "IVORY COAST > Abidjan",
      "JAPAN > Fukuoka",
      "JAPAN > Sapporo",
      "JAPAN > Tokyo",
      "JORDAN > Amman",
      "KENYA > Nairobi",
      "KOREA > Pyongyang",
      "KOREA > Seoul",
      "LEBANON > Beirut",
      "LIBERIA > Monrovia",
      "LIBYA > Benghazi",
      "MADAGASCAR > Tananarive",
      "MALAYSIA > Kuala Lumpur",
      "MALAYSIA > Penang",
      "MARTINIQUE > Fort De France",
      "MEXICO > Guadalajara",
      "MEXICO > Merida",
      "MEXICO > Mexico City",
      "MEXICO > Monterrey",
      "MEXICO > Vera Cruz",
      "MOROCCO > Casablanca",
      "NEPAL > Katmandu",
      "NETHERLANDS > Amsterdam",
      "NEW ZEALAND > Auckland",
      "NEW ZEALAND > Christchurch",
      "NEW ZEALAND > Wellington",
      "NICARAGUA > Managua",
      "NIGERIA > Lagos",
      "NORWAY > Bergen",
      "NORWAY > Oslo",
      "PAKISTAN > Karachi",
      "PAKISTAN > Lahore",
      "PAKISTAN > Peshwar",
      "PANAMA > Panama City",
      "PAPUA NEW GUINEA > Port Moresby",
      "PARAGUAY > Ascuncion",
      "PERU > Lima",
      "PHILIPPINES > Manila",
      "POLAND > Krakow",
      "POLAND > Warsaw",
      "PORTUGAL > Lisbon",
      "PUERTO RICO > San Juan",
      "RUMANIA > Bucharest",
      "RUSSIA > Alma Ata",
      "RUSSIA > Archangel",
      "RUSSIA > Kaliningrad",
      "RUSSIA > Krasnoyarsk",
      "RUSSIA > Kiev",
      "RUSSIA > Kharkov",
      "RUSSIA > Kuibyshev",
      "RUSSIA > Leningrad",
      "RUSSIA > Minsk",
      "RUSSIA > Moscow",
      "RUSSIA > Odessa",
      "RUSSIA > Petropavlovsk",
      "RUSSIA > Rostov on Don",
      "RUSSIA > Sverdlovsk",
      "RUSSIA > Tashkent",
      "RUSSIA > Tbilisi",
      "RUSSIA > Vladivostok",
      "RUSSIA > Volgograd",
      "SAUDI ARABIA > Dhahran",
      "SAUDI ARABIA > Jedda",
      "SAUDI ARABIA > Riyadh",
      "SENEGAL > Dakar",
      "SINGAPORE > Singapore",
      "SOMALIA > Mogadiscio",
      "SOUTH AFRICA > Cape Town",
      "SOUTH AFRICA > Johannesburg",
      "SOUTH AFRICA > Pretoria",
      "SOUTH YEMEN > Aden",
      "SPAIN > Barcelona",
      "SPAIN > Madrid",
      "SPAIN > Valencia",
      "SRI LANKA > Colombo",
      "SUDAN > Khartoum",
      "SURINAM > Paramaribo",
      "SWEDEN > Stockholm",
      "SWITZERLAND > Zurich",
      "SYRIA > Damascus",
      "TAIWAN > Tainan",
      "TAIWAN > Taipei",
      "TANZANIA > Dar es Salaam",
      "THAILAND > Bangkok",
      "TRINIDAD > Port of Spain",
      "TUNISIA > Tunis",
      "TURKEY > Adana",
      "TURKEY > Ankara",
      "TURKEY > Istanbul",
      "TURKEY > Izmir",
      "UNITED KINGDOM > Belfast",
      "UNITED KINGDOM > Birmingham",
      "UNITED KINGDOM > Cardiff",
      "UNITED KINGDOM > Edinburgh",
      "UNITED KINGDOM > Glasgow",
      "UNITED KINGDOM > London",
      "US > ALABAMA > Alexander City",
      "US > ALABAMA > Anniston AP",
      "US > ALABAMA > Auburn",
      "US > ALABAMA > Birmingham AP",
      "US > ALABAMA > Decatur",
      "US > ALABAMA > Dothan AP",
      "US > ALABAMA > Florence AP",
      "US > ALABAMA > Gadsden",
      "US > ALABAMA > Huntsville AP",
      "US > ALABAMA > Mobile AP",
      "US > ALABAMA > Mobile Co",
      "US > ALABAMA > Montgomery AP",
      "US > ALABAMA > Selma-Craig AFB",
      "US > ALABAMA > Talladega",
      "US > ALABAMA > Tuscaloosa AP",
      "URUGUAY > Montevideo",
      "US > ALASKA > Anchorage AP",
      "US > ALASKA > Barrow (S)",
      "US > ALASKA > Fairbanks AP (S)",
      "US > ALASKA > Juneau AP",
      "US > ALASKA > Kodiak",
      "US > ALASKA > Nome AP",
      "US > ARIZONA > Douglas AP",
      "US > ARIZONA > Flagstaff AP",
      "US > ARIZONA > Fort Huachuca AP (S)",
      "US > ARIZONA > Kingman AP",
      "US > ARIZONA > Nogales",
      "US > ARIZONA > Phoenix AP (S)",
      "US > ARIZONA > Prescott AP",
      "US > ARIZONA > Tucson AP (S)",
      "US > ARIZONA > Winslow AP",
      "US > ARIZONA > Yuma AP",
      "US > ARKANSAS > Blytheville AFB",
      "US > ARKANSAS > Camden",
      "US > ARKANSAS > El Dorado AP",
      "US > ARKANSAS > Fayetteville AP",
      "US > ARKANSAS > Fort Smith AP",
      "US > ARKANSAS > Hot Springs",
      "US > ARKANSAS > Jonesboro",
      "US > ARKANSAS > Little Rock AP (S)",
      "US > ARKANSAS > Pine Bluff AP",
      "US > ARKANSAS > Texarkana AP",
      "US > CALIFORNIA > Bakersfield AP",
      "US > CALIFORNIA > Barstow AP",
      "US > CALIFORNIA > Blythe AP",
      "US > CALIFORNIA > Burbank AP",
      "US > CALIFORNIA > Chico",
      "US > CALIFORNIA > Concord",
      "US > CALIFORNIA > Covina",
      "US > CALIFORNIA > Crescent City AP",
      "US > CALIFORNIA > Downey",
      "US > CALIFORNIA > El Cajon",
      "US > CALIFORNIA > El Cerrito AP (S)",
      "US > CALIFORNIA > Escondido",
      "US > CALIFORNIA > Eureka/Arcata AP",
      "US > CALIFORNIA > Fairfield-Trafis AFB",
      "US > CALIFORNIA > Fresno AP (S)",
      "US > CALIFORNIA > Hamilton AFB",
      "US > CALIFORNIA > Laguna Beach",
      "US > CALIFORNIA > Livermore",
      "US > CALIFORNIA > Lompoc, Vandenberg AFB",
      "US > CALIFORNIA > Long Beach AP",
      "US > CALIFORNIA > Los Angeles AP (S)",
      "US > CALIFORNIA > Los Angeles CO (S)",
      "US > CALIFORNIA > Merced-Castle AFB",
      "US > CALIFORNIA > Modesto",
      "US > CALIFORNIA > Monterey",
      "US > CALIFORNIA > Napa",
      "US > CALIFORNIA > Needles AP",
      "US > CALIFORNIA > Oakland AP",
      "US > CALIFORNIA > Oceanside",
      "US > CALIFORNIA > Ontario",
      "US > CALIFORNIA > Oxnard",
      "US > CALIFORNIA > Palmdale AP",
      "US > CALIFORNIA > Palm Springs",
      "US > CALIFORNIA > Pasadena",
      "US > CALIFORNIA > Petaluma",
      "US > CALIFORNIA > Pomona Co",
      "US > CALIFORNIA > Redding AP",
      "US > CALIFORNIA > Redlands",
      "US > CALIFORNIA > Richmond",
      "US > CALIFORNIA > Riverside-March AFB (S)",
      "US > CALIFORNIA > Sacramento AP",
      "US > CALIFORNIA > Salinas AP",
      "US > CALIFORNIA > San Bernadino, Norton AFB",
      "US > CALIFORNIA > San Diego AP",
      "US > CALIFORNIA > San Fernando",
      "US > CALIFORNIA > San Francisco AP",
      "US > CALIFORNIA > San Francisco Co",
      "US > CALIFORNIA > San Jose AP",
      "US > CALIFORNIA > San Louis Obispo",
      "US > CALIFORNIA > Santa Ana AP",
      "US > CALIFORNIA > Santa Barbara MAP",
      "US > CALIFORNIA > Santa Cruz",
      "US > CALIFORNIA > Santa Maria AP (S)",
      "US > CALIFORNIA > Santa Monica CIC",
      "US > CALIFORNIA > Santa Paula",
      "US > CALIFORNIA > Santa Rosa",
      "US > CALIFORNIA > Stockton AP",
      "US > CALIFORNIA > Ukiah",
      "US > CALIFORNIA > Visalia",
      "US > CALIFORNIA > Yreka",
      "US > CALIFORNIA > Yuba City",
      "US > COLORADO > Alamosa AP",
      "US > COLORADO > Boulder",
      "US > COLORADO > Colorado Springs AP",
      "US > COLORADO > Denver AP",
      "US > COLORADO > Durango",
      "US > COLORADO > Fort Collins",
      "US > COLORADO > Grand Junction AP (S)",
      "US > COLORADO > Greeley",
      "US > COLORADO > Lajunta AP",
      "US > COLORADO > Leadville",
      "US > COLORADO > Pueblo AP",
      "US > COLORADO > Sterling",
      "US > COLORADO > Trinidad",
      "US > CONNECTICUT > Bridgeport AP",
      "US > CONNECTICUT > Hartford, Brainard Field",
      "US > CONNECTICUT > New Haven AP",
      "US > CONNECTICUT > New London",
      "US > CONNECTICUT > Norwalk",
      "US > CONNECTICUT > Norwick",
      "US > CONNECTICUT > Waterbury",
      "US > CONNECTICUT > Widsor Locks, Bradley Fld",
      "US > DELAWARE > Dover AFB",
      "US > DELAWARE > Wilmington AP",
      "US > DISTRICT OF COLUMBIA > Andrews AFB",
      "US > DISTRICT OF COLUMBIA > Washington, National AP",
      "US > FLORIDA > Belle Glade",
      "US > FLORIDA > Cape Kennedy AP",
      "US > FLORIDA > Daytona Beach AP",
      "US > FLORIDA > E Fort Lauderdale",
      "US > FLORIDA > Fort Myers AP",
      "US > FLORIDA > Fort Pierce",
      "US > FLORIDA > Gainsville AP (S)",
      "US > FLORIDA > Jacksonville AP",
      "US > FLORIDA > Key West AP",
      "US > FLORIDA > Lakeland Co (S)",
      "US > FLORIDA > Miami AP (S)",
      "US > FLORIDA > Miami Beach Co",
      "US > FLORIDA > Ocala",
      "US > FLORIDA > Orlando AP",
      "US > FLORIDA > Panama City, Tyndall AFB",
      "US > FLORIDA > Pensacola Co",
      "US > FLORIDA > St. Augustine",
      "US > FLORIDA > St. Petersburg",
      "US > FLORIDA > Stanford",
      "US > FLORIDA > Sarasota",
      "US > FLORIDA > Tallahassee AP (S)",
      "US > FLORIDA > Tampa AP (S)",
      "US > FLORIDA > West Palm Beach AP",
      "US > GEORGIA > Albany, Turner AFB",
      "US > GEORGIA > Americus",
      "US > GEORGIA > Athens",
      "US > GEORGIA > Atlanta AP (S)",
      "US > GEORGIA > Augusta AP",
      "US > GEORGIA > Brunswick",
      "US > GEORGIA > Columbus, Lawson AFB",
      "US > GEORGIA > Dalton",
      "US > GEORGIA > Dublin",
      "US > GEORGIA > Gainsville",
      "US > GEORGIA > Griffin",
      "US > GEORGIA > LaGrange",
      "US > GEORGIA > Macon AP",
      "US > GEORGIA > Marietta, Dobbins AFB",
      "US > GEORGIA > Savannah",
      "US > GEORGIA > Valdosta-Moody AFB",
      "US > GEORGIA > Waycross",
      "US > HAWAII > Hilo AP (S)",
      "US > HAWAII > Honolulu AP",
      "US > HAWAII > Kaneohe Bay MCAS",
      "US > HAWAII > Wahiawa",
      "US > IDAHO > Boise AP (S)",
      "US > IDAHO > Burley",
      "US > IDAHO > Coeur D'Alene AP",
      "US > IDAHO > Idaho Falls AP",
      "US > IDAHO > Lewiston AP",
      "US > IDAHO > Moscow",
      "US > IDAHO > Mountain Home AFB",
      "US > IDAHO > Pocatello AP",
      "US > IDAHO > Twin Falls AP (S)",
      "US > ILLINOIS > Aurora",
      "US > ILLINOIS > Belleville, Scott AFB",
      "US > ILLINOIS > Bloomington",
      "US > ILLINOIS > Carbondale",
      "US > ILLINOIS > Champaign/Urbana",
      "US > ILLINOIS > Chicago, Midway AP",
      "US > ILLINOIS > Chicago, O'Hare AP",
      "US > ILLINOIS > Chicago Co",
      "US > ILLINOIS > Danville",
      "US > ILLINOIS > Decatur",
      "US > ILLINOIS > Dixon",
      "US > ILLINOIS > Elgin",
      "US > ILLINOIS > Freeport",
      "US > ILLINOIS > Galesburg",
      "US > ILLINOIS > Greenville",
      "US > ILLINOIS > Joliet",
      "US > ILLINOIS > Kankakee",
      "US > ILLINOIS > La Salle/Peru",
      "US > ILLINOIS > Macomb",
      "US > ILLINOIS > Moline AP",
      "US > ILLINOIS > Mt Vernon",
      "US > ILLINOIS > Peoria AP",
      "US > ILLINOIS > Quincy AP",
      "US > ILLINOIS > Rantoul, Chanute AFB",
      "US > ILLINOIS > Rockford",
      "US > ILLINOIS > Springfield AP",
      "US > ILLINOIS > Waukegan",
      "US > INDIANA > Anderson",
      "US > INDIANA > Bedford",
      "US > INDIANA > Bloomington",
      "US > INDIANA > Columbus, Bakalar AFB",
      "US > INDIANA > Crawfordsville",
      "US > INDIANA > Evansville AP",
      "US > INDIANA > Fort Wayne AP",
      "US > INDIANA > Goshen AP",
      "US > INDIANA > Hobart",
      "US > INDIANA > Huntington",
      "US > INDIANA > Indianapolis AP",
      "US > INDIANA > Jeffersonville",
      "US > INDIANA > Kokomo",
      "US > INDIANA > Lafayette",
      "US > INDIANA > La Porte",
      "US > INDIANA > Marion",
      "US > INDIANA > Muncie",
      "US > INDIANA > Peru, Grissom AFB",
      "US > INDIANA > Richmond AP",
      "US > INDIANA > Shelbyville",
      "US > INDIANA > South Bend AP",
      "US > INDIANA > Terre Haute AP",
      "US > INDIANA > Valparaiso",
      "US > INDIANA > Vincennes",
      "US > IOWA > Ames (S)",
      "US > IOWA > Burlington AP",
      "US > IOWA > Cedar Rapids AP",
      "US > IOWA > Clinton",
      "US > IOWA > Council Bluffs",
      "US > IOWA > Des Moines AP",
      "US > IOWA > Dubuque",
      "US > IOWA > Fort Dodge",
      "US > IOWA > Iowa City",
      "US > IOWA > Keokuk",
      "US > IOWA > Marshalltown",
      "US > IOWA > Mason City AP",
      "US > IOWA > Newton",
      "US > IOWA > Ottumwa AP",
      "US > IOWA > Sioux City AP",
      "US > IOWA > Waterloo",
      "US > KANSAS > Atchison",
      "US > KANSAS > Chanute AP",
      "US > KANSAS > Dodge City AP (S)",
      "US > KANSAS > El Dorado",
      "US > KANSAS > Emporia",
      "US > KANSAS > Garden City AP",
      "US > KANSAS > Goodland AP",
      "US > KANSAS > Great Bend",
      "US > KANSAS > Hutchinson AP",
      "US > KANSAS > Liberal",
      "US > KANSAS > Manhattan, Ft Riley (S)",
      "US > KANSAS > Parsons",
      "US > KANSAS > Russell AP",
      "US > KANSAS > Salina",
      "US > KANSAS > Topeka AP",
      "US > KANSAS > Wichita AP",
      "US > KENTUCKY > Ashland",
      "US > KENTUCKY > Bowling Green AP",
      "US > KENTUCKY > Corbin AP",
      "US > KENTUCKY > Covington AP",
      "US > KENTUCKY > Hopkinsville, Ft Campbell",
      "US > KENTUCKY > Lexington AP (S)",
      "US > KENTUCKY > Louisville AP",
      "US > KENTUCKY > Madisonville",
      "US > KENTUCKY > Owensboro",
      "US > KENTUCKY > Paducah AP",
      "US > LOUISIANA > Alexandria AP",
      "US > LOUISIANA > Baton Rouge AP",
      "US > LOUISIANA > Bogalusa",
      "US > LOUISIANA > Houma",
      "US > LOUISIANA > Lafayette AP",
      "US > LOUISIANA > Lake Charles AP (S)",
      "US > LOUISIANA > Minden",
      "US > LOUISIANA > Monroe AP",
      "US > LOUISIANA > Natchitoches",
      "US > LOUISIANA > New Orleans AP",
      "US > LOUISIANA > Shreveport AP (S)",
      "US > MAINE > Augusta AP",
      "US > MAINE > Bangor, Dow AFB",
      "US > MAINE > Caribou AP (S)",
      "US > MAINE > Lewiston",
      "US > MAINE > Millinocket AP",
      "US > MAINE > Portland (S)",
      "US > MAINE > Waterville",
      "US > MARYLAND > Baltimore AP",
      "US > MARYLAND > Baltimore Co",
      "US > MARYLAND > Cumberland",
      "US > MARYLAND > Frederick AP",
      "US > MARYLAND > Hagerstown",
      "US > MARYLAND > Salisbury (S)",
      "US > MASSACHUSETTS > Boston AP",
      "US > MASSACHUSETTS > Clinton",
      "US > MASSACHUSETTS > Fall River",
      "US > MASSACHUSETTS > Framingham",
      "US > MASSACHUSETTS > Gloucester",
      "US > MASSACHUSETTS > Greenfield",
      "US > MASSACHUSETTS > Lawrence",
      "US > MASSACHUSETTS > Lowell",
      "US > MASSACHUSETTS > New Bedford",
      "US > MASSACHUSETTS > Pittsfield AP",
      "US > MASSACHUSETTS > Springfield, Westover AFB",
      "US > MASSACHUSETTS > Taunton",
      "US > MASSACHUSETTS > Worcester AP",
      "US > MICHIGAN > Adrian",
      "US > MICHIGAN > Alpena AP",
      "US > MICHIGAN > Battle Creek AP",
      "US > MICHIGAN > Benton Harbor AP",
      "US > MICHIGAN > Detroit",
      "US > MICHIGAN > Escanaba",
      "US > MICHIGAN > Flint AP",
      "US > MICHIGAN > Grand Rapids AP",
      "US > MICHIGAN > Holland",
      "US > MICHIGAN > Jackson AP",
      "US > MICHIGAN > Kalamazoo",
      "US > MICHIGAN > Lansing AP",
      "US > MICHIGAN > Marquette Co",
      "US > MICHIGAN > Mt Pleasant",
      "US > MICHIGAN > Muskegon AP",
      "US > MICHIGAN > Pontiac",
      "US > MICHIGAN > Port Huron",
      "US > MICHIGAN > Saginaw AP",
      "US > MICHIGAN > Sault Ste. Marie AP (S)",
      "US > MICHIGAN > Traverse City AP",
      "US > MICHIGAN > Ypsilanti",
      "US > MINNESOTA > Albert Lea",
      "US > MINNESOTA > Alexandria AP",
      "US > MINNESOTA > Bemidji AP",
      "US > MINNESOTA > Brainerd",
      "US > MINNESOTA > Duluth AP",
      "US > MINNESOTA > Fairbault",
      "US > MINNESOTA > Fergus Falls",
      "US > MINNESOTA > International Falls AP",
      "US > MINNESOTA > Mankato",
      "US > MINNESOTA > Minneapolis/St. Paul AP",
      "US > MINNESOTA > Rochester AP",
      "US > MINNESOTA > St. Cloud AP (S)",
      "US > MINNESOTA > Virginia",
      "US > MINNESOTA > Willmar",
      "US > MINNESOTA > Winona",
      "US > MISSISSIPPI > Biloxi--Keesler AFB",
      "US > MISSISSIPPI > Clarksdale",
      "US > MISSISSIPPI > Columbus AFB",
      "US > MISSISSIPPI > Greenville AFB",
      "US > MISSISSIPPI > Greenwood",
      "US > MISSISSIPPI > Hattiesburg",
      "US > MISSISSIPPI > Jackson AP",
      "US > MISSISSIPPI > Laurel",
      "US > MISSISSIPPI > Mccomb AP",
      "US > MISSISSIPPI > Meridian AP",
      "US > MISSISSIPPI > Natchez",
      "US > MISSISSIPPI > Tupelo",
      "US > MISSISSIPPI > Vicksburg Co",
      "US > MISSOURI > Cape Girardeau",
      "US > MISSOURI > Columbia AP (S)",
      "US > MISSOURI > Farmington AP",
      "US > MISSOURI > Hannibal",
      "US > MISSOURI > Jefferson City",
      "US > MISSOURI > Joplin AP",
      "US > MISSOURI > Kansas City AP",
      "US > MISSOURI > Kirksville AP",
      "US > MISSOURI > Mexico",
      "US > MISSOURI > Moberly",
      "US > MISSOURI > Poplar Bluff",
      "US > MISSOURI > Rolla",
      "US > MISSOURI > St. Joseph AP",
      "US > MISSOURI > St. Louis AP",
      "US > MISSOURI > St. Louis CO",
      "US > MISSOURI > Sikeston",
      "US > MISSOURI > Sedalia--Whiteman AFB",
      "US > MISSOURI > Sikeston",
      "US > MISSOURI > Springfield AP",
      "US > MONTANA > Billings AP",
      "US > MONTANA > Bozeman",
      "US > MONTANA > Butte AP",
      "US > MONTANA > Cut Bank AP",
      "US > MONTANA > Glasgow AP (S)",
      "US > MONTANA > Glendive",
      "US > MONTANA > Great Falls AP (S)",
      "US > MONTANA > Havre",
      "US > MONTANA > Helena AP",
      "US > MONTANA > Kalispell AP",
      "US > MONTANA > Lewiston AP",
      "US > MONTANA > Livingstown AP",
      "US > MONTANA > Miles City AP",
      "US > MONTANA > Missoula AP",
      "US > NEBRASKA > Beatrice",
      "US > NEBRASKA > Chadron AP",
      "US > NEBRASKA > Columbus",
      "US > NEBRASKA > Fremont",
      "US > NEBRASKA > Grand Island AP",
      "US > NEBRASKA > Hastings",
      "US > NEBRASKA > Kearney",
      "US > NEBRASKA > Lincoln Co (S)",
      "US > NEBRASKA > McCook",
      "US > NEBRASKA > Norfolk",
      "US > NEBRASKA > North Platte AP (S)",
      "US > NEBRASKA > Omaha AP",
      "US > NEBRASKA > Scottsbluff AP",
      "US > NEBRASKA > Sidney AP",
      "US > NEVADA > Carson City",
      "US > NEVADA > Elko AP",
      "US > NEVADA > Ely AP (S)",
      "US > NEVADA > Las Vegas AP (S)",
      "US > NEVADA > Lovelock AP",
      "US > NEVADA > Reno AP (S)",
      "US > NEVADA > Reno Co",
      "US > NEVADA > Tonopah AP",
      "US > NEVADA > Winnemucca AP",
      "US > NEW HAMPSHIRE > Berlin",
      "US > NEW HAMPSHIRE > Claremont",
      "US > NEW HAMPSHIRE > Concord AP",
      "US > NEW HAMPSHIRE > Keene",
      "US > NEW HAMPSHIRE > Laconia",
      "US > NEW HAMPSHIRE > Manchester, Grenier AFB",
      "US > NEW HAMPSHIRE > Portsmouth, Pease AFB",
      "US > NEW JERSEY > Atlantic City CO",
      "US > NEW JERSEY > Long Branch",
      "US > NEW JERSEY > Newark AP",
      "US > NEW JERSEY > New Brunswick",
      "US > NEW JERSEY > Paterson",
      "US > NEW JERSEY > Phillipsburg",
      "US > NEW JERSEY > Trenton Co",
      "US > NEW JERSEY > Vineland",
      "US >  Alamagordo > Holloman AFB",
      "US >  Alamagordo > Albuquerque AP (S)",
      "US >  Alamagordo > Artesia",
      "US >  Alamagordo > Carlsbad AP",
      "US >  Alamagordo > Clovis AP",
      "US >  Alamagordo > Farmington AP",
      "US >  Alamagordo > Gallup",
      "US >  Alamagordo > Grants",
      "US >  Alamagordo > Hobbs AP",
      "US >  Alamagordo > Las Cruces",
      "US >  Alamagordo > Los Alamos",
      "US >  Alamagordo > Raton AP",
      "US >  Alamagordo > Roswell, Walker AFB",
      "US >  Alamagordo > Santa Fe CO",
      "US >  Alamagordo > Silver City AP",
      "US >  Alamagordo > Socorro AP",
      "US >  Alamagordo > Tucumcari AP",
      "US > NEW YORK > Albany AP (S)",
      "US > NEW YORK > Albany Co",
      "US > NEW YORK > Auburn",
      "US > NEW YORK > Batavia",
      "US > NEW YORK > Binghamton AP",
      "US > NEW YORK > Buffalo AP",
      "US > NEW YORK > Cortland",
      "US > NEW YORK > Dunkirk",
      "US > NEW YORK > Elmira AP",
      "US > NEW YORK > Geneva (S)",
      "US > NEW YORK > Glens Falls",
      "US > NEW YORK > Gloversville",
      "US > NEW YORK > Hornell",
      "US > NEW YORK > Ithaca (S)",
      "US > NEW YORK > Jamestown",
      "US > NEW YORK > Kingston",
      "US > NEW YORK > Lockport",
      "US > NEW YORK > Massena AP",
      "US > NEW YORK > Newburgh, Stewart AFB",
      "US > NEW YORK > NYC-Central Park (S)",
      "US > NEW YORK > NYC-Kennedy AP",
      "US > NEW YORK > NYC-La Guardia AP",
      "US > NEW YORK > Niagara Falls AP",
      "US > NEW YORK > Olean",
      "US > NEW YORK > Oneonta",
      "US > NEW YORK > Oswego Co",
      "US > NEW YORK > Plattsburg AFB",
      "US > NEW YORK > Poughkeepsie",
      "US > NEW YORK > Rochester AP",
      "US > NEW YORK > Rome, Griffiss AFB",
      "US > NEW YORK > Schenectady (S)",
      "US > NEW YORK > Suffolk County AFB",
      "US > NEW YORK > Syracuse AP",
      "US > NEW YORK > Utica",
      "US > NEW YORK > Watertown",
      "US > NORTH CAROLINA > Asheville AP",
      "US > NORTH CAROLINA > Charlotte AP",
      "US > NORTH CAROLINA > Durham",
      "US > NORTH CAROLINA > Elizabeth City AP",
      "US > NORTH CAROLINA > Fayetteville, Pope AFB",
      "US > NORTH CAROLINA > Goldsboro,Seymour-Johnson",
      "US > NORTH CAROLINA > Greensboro AP (S)",
      "US > NORTH CAROLINA > Greenville",
      "US > NORTH CAROLINA > Henderson",
      "US > NORTH CAROLINA > Hickory",
      "US > NORTH CAROLINA > Jacksonville",
      "US > NORTH CAROLINA > Lumberton",
      "US > NORTH CAROLINA > New Bern AP",
      "US > NORTH CAROLINA > Raleigh/Durham AP (S)",
      "US > NORTH CAROLINA > Rocky Mount",
      "US > NORTH CAROLINA > Wilmington AP",
      "US > NORTH CAROLINA > Winston-Salem AP",
      "US > NORTH DAKOTA > Bismarck AP (S)",
      "US > NORTH DAKOTA > Devils Lake",
      "US > NORTH DAKOTA > Dickinson AP",
      "US > NORTH DAKOTA > Fargo AP",
      "US > NORTH DAKOTA > Grand Forks AP",
      "US > NORTH DAKOTA > Jamestown AP",
      "US > NORTH DAKOTA > Minot AP",
      "US > NORTH DAKOTA > Williston",
      "US > OHIO > Akron-Canton AP",
      "US > OHIO > Ashtabula",
      "US > OHIO > Athens",
      "US > OHIO > Bowling Green",
      "US > OHIO > Cambridge",
      "US > OHIO > Chillicothe",
      "US > OHIO > Cincinnati Co",
      "US > OHIO > Cleveland AP (S)",
      "US > OHIO > Columbus AP (S)",
      "US > OHIO > Dayton AP",
      "US > OHIO > Defiance",
      "US > OHIO > Findlay AP",
      "US > OHIO > Fremont",
      "US > OHIO > Hamilton",
      "US > OHIO > Lancaster",
      "US > OHIO > Lima",
      "US > OHIO > Mansfield AP",
      "US > OHIO > Marion",
      "US > OHIO > Middletown",
      "US > OHIO > Newark",
      "US > OHIO > Norwalk",
      "US > OHIO > Portsmouth",
      "US > OHIO > Sandusky Co",
      "US > OHIO > Springfield",
      "US > OHIO > Steubenville",
      "US > OHIO > Toledo AP",
      "US > OHIO > Warren",
      "US > OHIO > Wooster",
      "US > OHIO > Youngstown AP",
      "US > OHIO > Zanesville AP",
      "US > OKLAHOMA > Ada",
      "US > OKLAHOMA > Altus AFB",
      "US > OKLAHOMA > Ardmore",
      "US > OKLAHOMA > Bartlesville",
      "US > OKLAHOMA > Chickasha",
      "US > OKLAHOMA > Enid, Vance AFB",
      "US > OKLAHOMA > Lawton AP",
      "US > OKLAHOMA > McAlester",
      "US > OKLAHOMA > Muskogee AP",
      "US > OKLAHOMA > Norman",
      "US > OKLAHOMA > Oklahoma City AP (S)",
      "US > OKLAHOMA > Ponca City",
      "US > OKLAHOMA > Seminole",
      "US > OKLAHOMA > Stillwater (S)",
      "US > OKLAHOMA > Tulsa AP",
      "US > OKLAHOMA > Woodward",
      "US > OREGON > Albany",
      "US > OREGON > Astoria AP (S)",
      "US > OREGON > Baker AP",
      "US > OREGON > Bend",
      "US > OREGON > Corvallis (S)",
      "US > OREGON > Eugene AP",
      "US > OREGON > Grants Pass",
      "US > OREGON > Klamath Falls AP",
      "US > OREGON > Medford AP (S)",
      "US > OREGON > Pendleton AP",
      "US > OREGON > Portland AP",
      "US > OREGON > Portland Co",
      "US > OREGON > Roseburg AP",
      "US > OREGON > Salem AP",
      "US > OREGON > The Dalles",
      "US > PENNSYLVANIA > Allentown AP",
      "US > PENNSYLVANIA > Altoona Co",
      "US > PENNSYLVANIA > Butler",
      "US > PENNSYLVANIA > Chambersburg",
      "US > PENNSYLVANIA > Erie AP",
      "US > PENNSYLVANIA > Harrisburg AP",
      "US > PENNSYLVANIA > Johnstown",
      "US > PENNSYLVANIA > Lancaster",
      "US > PENNSYLVANIA > Meadville",
      "US > PENNSYLVANIA > New Castle",
      "US > PENNSYLVANIA > Philadelphia AP",
      "US > PENNSYLVANIA > Pittsburgh AP",
      "US > PENNSYLVANIA > Pittsburgh Co",
      "US > PENNSYLVANIA > Reading Co",
      "US > PENNSYLVANIA > Scranton/Wilkes-Barre",
      "US > PENNSYLVANIA > State College (S)",
      "US > PENNSYLVANIA > Sunbury",
      "US > PENNSYLVANIA > Uniontown",
      "US > PENNSYLVANIA > Warren",
      "US > PENNSYLVANIA > West Chester",
      "US > PENNSYLVANIA > Williamsport AP",
      "US > PENNSYLVANIA > York",
      "US > RHODE ISLAND > Newport (S)",
      "US > RHODE ISLAND > Providence AP",
      "US > SOUTH CAROLINA > Anderson",
      "US > SOUTH CAROLINA > Charleston AFB (S)",
      "US > SOUTH CAROLINA > Charleston Co",
      "US > SOUTH CAROLINA > Columbia AP",
      "US > SOUTH CAROLINA > Florence AP",
      "US > SOUTH CAROLINA > Georgetown",
      "US > SOUTH CAROLINA > Greenville AP",
      "US > SOUTH CAROLINA > Greenwood",
      "US > SOUTH CAROLINA > Orangeburg",
      "US > SOUTH CAROLINA > Rock Hill",
      "US > SOUTH CAROLINA > Spartanburg AP",
      "US > SOUTH CAROLINA > Sumter, Shaw AFB",
      "US > SOUTH DAKOTA > Aberdeen AP",
      "US > SOUTH DAKOTA > Brookings",
      "US > SOUTH DAKOTA > Huron AP",
      "US > SOUTH DAKOTA > Mitchell",
      "US > SOUTH DAKOTA > Pierre AP",
      "US > SOUTH DAKOTA > Rapid City AP (S)",
      "US > SOUTH DAKOTA > Sioux Falls AP",
      "US > SOUTH DAKOTA > Watertown AP",
      "US > SOUTH DAKOTA > Yankton",
      "US > TENNESSEE > Athens",
      "US > TENNESSEE > Bristol-Tri City AP",
      "US > TENNESSEE > Chattanooga AP",
      "US > TENNESSEE > Clarksville",
      "US > TENNESSEE > Columbia",
      "US > TENNESSEE > Dyersburg",
      "US > TENNESSEE > Greenville",
      "US > TENNESSEE > Jackson AP",
      "US > TENNESSEE > Knoxville AP",
      "US > TENNESSEE > Memphis AP",
      "US > TENNESSEE > Murfreesboro",
      "US > TENNESSEE > Nashville AP (S)",
      "US > TENNESSEE > Tullahoma",
      "US > TEXAS > Abilene AP",
      "US > TEXAS > Alice AP",
      "US > TEXAS > Amarillo AP",
      "US > TEXAS > Austin AP",
      "US > TEXAS > Bay City",
      "US > TEXAS > Beaumont",
      "US > TEXAS > Beeville",
      "US > TEXAS > Big Spring AP (S)",
      "US > TEXAS > Brownsville AP (S)",
      "US > TEXAS > Brownwood",
      "US > TEXAS > Bryan AP",
      "US > TEXAS > Corpus Christi AP",
      "US > TEXAS > Corsicana",
      "US > TEXAS > Dallas AP",
      "US > TEXAS > Del Rio, Laughlin AFB",
      "US > TEXAS > Denton",
      "US > TEXAS > Eagle Pass",
      "US > TEXAS > El Paso AP (S)",
      "US > TEXAS > Fort Worth AP (S)",
      "US > TEXAS > Galveston AP",
      "US > TEXAS > Greenville",
      "US > TEXAS > Harlingen",
      "US > TEXAS > Houston AP",
      "US > TEXAS > Houston Co",
      "US > TEXAS > Huntsville",
      "US > TEXAS > Killeen, Robert Gray AAF",
      "US > TEXAS > Lamesa",
      "US > TEXAS > Laredo AFB",
      "US > TEXAS > Longview",
      "US > TEXAS > Lubbock AP",
      "US > TEXAS > Lufkin AP",
      "US > TEXAS > Mcallen",
      "US > TEXAS > Midland AP (S)",
      "US > TEXAS > Mineral Wells AP",
      "US > TEXAS > Palestine Co",
      "US > TEXAS > Pampa",
      "US > TEXAS > Pecos",
      "US > TEXAS > Plainview",
      "US > TEXAS > Port Arthur AP",
      "US >  San Angelo > Goodfellow AFB",
      "US >  San Angelo > San Antonio AP (S)",
      "US >  San Angelo > Sherman, Perrin AFB",
      "US >  San Angelo > Snyder",
      "US >  San Angelo > Temple",
      "US >  San Angelo > Tyler AP",
      "US >  San Angelo > Vernon",
      "US >  San Angelo > Victoria AP",
      "US >  San Angelo > Waco AP",
      "US >  San Angelo > Wichita Falls AP",
      "US > UTAH > Cedar City AP",
      "US > UTAH > Logan",
      "US > UTAH > Moab",
      "US > UTAH > Ogden AP",
      "US > UTAH > Price",
      "US > UTAH > Provo",
      "US > UTAH > Richfield",
      "US > UTAH > St George Co",
      "US > UTAH > Salt Lake City AP (S)",
      "US > UTAH > Vernal AP",
      "US > VERMONT > Barre",
      "US > VERMONT > Burlington AP (S)",
      "US > VERMONT > Rutland",
      "US > VIRGINIA > Charlottesville",
      "US > VIRGINIA > Danville AP",
      "US > VIRGINIA > Fredericksburg",
      "US > VIRGINIA > Harrisonburg",
      "US > VIRGINIA > Lynchburg AP",
      "US > VIRGINIA > Norfolk AP",
      "US > VIRGINIA > Petersburg",
      "US > VIRGINIA > Richmond AP",
      "US > VIRGINIA > Roanoke AP",
      "US > VIRGINIA > Staunton",
      "US > VIRGINIA > Winchester",
      "US > WASHINGTON > Aberdeen",
      "US > WASHINGTON > Bellingham AP",
      "US > WASHINGTON > Bremerton",
      "US > WASHINGTON > Ellensburg AP",
      "US > WASHINGTON > Everett, Paine AFB",
      "US > WASHINGTON > Kennewick",
      "US > WASHINGTON > Longview",
      "US > WASHINGTON > Moses Lake, Larson AFB",
      "US > WASHINGTON > Olympia AP",
      "US > WASHINGTON > Port Angeles",
      "US > WASHINGTON > Seattle-Boeing Field",
      "US > WASHINGTON > Seattle Co (S)",
      "US > WASHINGTON > Seattle-Tacoma AP (S)",
      "US > WASHINGTON > Spokane AP (S)",
      "US > WASHINGTON > Tacoma, McChord AFB",
      "US > WASHINGTON > Walla Walla AP",
      "US > WASHINGTON > Wenatchee",
      "US > WASHINGTON > Yakima AP",
      "US > WEST VIRGINIA > Beckley",
      "US > WEST VIRGINIA > Bluefield AP",
      "US > WEST VIRGINIA > Charleston AP",
      "US > WEST VIRGINIA > Clarksburg",
      "US > WEST VIRGINIA > Elkins AP",
      "US > WEST VIRGINIA > Huntington Co",
      "US > WEST VIRGINIA > Martinsburg AP",
      "US > WEST VIRGINIA > Morgantown AP",
      "US > WEST VIRGINIA > Parkersburg Co",
      "US > WEST VIRGINIA > Wheeling",
      "US > WISCONSIN > Appleton",
      "US > WISCONSIN > Ashland",
      "US > WISCONSIN > Beloit",
      "US > WISCONSIN > Eau Claire AP",
      "US > WISCONSIN > Fond Du Lac",
      "US > WISCONSIN > Green Bay AP",
      "US > WISCONSIN > La Crosse AP",
      "US > WISCONSIN > Madison AP (S)",
      "US > WISCONSIN > Manitowoc",
      "US > WISCONSIN > Marinette",
      "US > WISCONSIN > Milwaukee AP",
      "US > WISCONSIN > Racine",
      "US > WISCONSIN > Sheboygan",
      "US > WISCONSIN > Stevens Point",
      "US > WISCONSIN > Waukesha",
      "US > WISCONSIN > Wausau AP",
      "US > WYOMING > Casper AP",
      "US > WYOMING > Cheyenne",
      "US > WYOMING > Cody AP",
      "US > WYOMING > Evanston",
      "US > WYOMING > Lander AP (S)",
      "US > WYOMING > Laramie AP (S)",
      "US > WYOMING > Newcastle",
      "US > WYOMING > Rawlins",
      "US > WYOMING > Rock Springs AP",
      "US > WYOMING > Sheridan AP",
      "US > WYOMING > Torrington",
      "VENEZUELA > Caracas",
      "VENEZUELA > Maracaibo",
      "VIETNAM > Da Nang",
      "VIETNAM > Hanoi",
      "VIETNAM > Ho Chi Minh City (Saigon)",
      "YUGOSLAVIA > Belgrade",
      "ZAIRE > Kinshasa (Leopoldville)",
      "ZAIRE > Kisangani (Stanleyville)",
   };

   /**
    * Returns the names in their declared order; nothing here sorts them at run time.
    */
   public static String[] getSortedLocationNames() {
      // The field itself is returned, not a copy, so a caller that writes into the returned array
      // changes what later calls and getPartialMatch see.
      return countries;
   }

   /**
    * An exact lookup: the key must match in case, spacing, " > " separators and suffixes such as "
    * AP (S)". HashMap.get returns null for any name that was never put, so get("JAPAN > Tokyo")
    * yields (35.683334, 139.76666) while get("Japan > Tokyo") yields null.
    */
   public static Pair<Float, Float> get(String s) { return countryMap.get(s); }

   /**
    * Returns pairs in the form ("AFGHANISTAN > Kabul", (lat, long)) for every location
    * whose name contains the given text.
    */
   @VisibleForTesting
   static List<Pair<String, Pair<Float, Float>>> getPartialMatch(String partialName) {
      // A new ArrayList is built on each call, so the caller owns the result. When nothing
      // matches, the method returns this empty list, never null.
      List<Pair<String, Pair<Float, Float>>> l = new ArrayList<>();
      // Walks the whole array every call, a linear scan, so matches come out in array order, and a
      // name listed twice appears twice in the result.
      for(String location : countries) {
         // String.contains is literal and case-sensitive: "Tokyo" matches "JAPAN > Tokyo" but
         // "TOKYO" does not, and characters such as "." or "(" have no special meaning. A null
         // partialName makes contains throw NullPointerException on the first entry.
         if (location.contains(partialName)) {
            // Pairs the matched name with its value from the map. If a name were absent from the
            // map, HashMap.get would supply null as the second element.
            l.add(Pair.of(location, countryMap.get(location)));
         }
      }
      // Example: getPartialMatch("Houston") returns two pairs, "US > TEXAS > Houston AP" with
      // (29.966667, -95.35) and then "US > TEXAS > Houston Co" with (29.983334, -95.36667).
      return l;
   }

}
