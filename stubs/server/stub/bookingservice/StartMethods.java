/*
 * Answers booking-service calls by name: register must run first, putting each handler into
 * BookingService.METHODS, and each handler then builds its reply from ServiceData as concatenated
 * row tables. Images are kept only if shown on the requested day (today when Date is missing or
 * unreadable), with addresses on the service URL's host and port. Cities keep ServiceData.cities
 * order without duplicates, and an unparseable SourceID becomes 0.
 */
package stub.bookingservice;

import static stub.bookingservice.BookingService.row;

import config.Constants;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The methods the app's start, home screen, menu and city picker call: the version check with the
 * activity flags, the images of a day, the seat colours, and the cities (sources, and the
 * destinations of a source) that the trips join.
 */
final class StartMethods {

    private StartMethods() {
    }

    static void register() {
        BookingService.METHODS.put("CheckVersionInfo", StartMethods::checkVersionInfo);
        BookingService.METHODS.put("FetchImageSplashScreenURL", StartMethods::fetchImages);
        BookingService.METHODS.put("GetApplicationExtraSettings_B2C", StartMethods::extraSettings);
        BookingService.METHODS.put("GetSources_B2C", StartMethods::sources);
        BookingService.METHODS.put("GetDestinationsBasedOnSource", StartMethods::destinations);
    }

    /** The offered version and how to get it, and the activity flags (also as ApplicationVersion, which the OTP login reads). */
    static String checkVersionInfo(Map<String, String> params) {
        return row("VersionCheck", "AM_AppName", "Shrinath Bus", "AM_VersionName", "1." + (ServiceData.latestVersionCode - 1),
                "AM_VersionCode", ServiceData.latestVersionCode, "AM_AppDownloadType", ServiceData.appDownloadType,
                "IsSurcharge", 0, "IsDomEnabled", 1, "Activity", ServiceData.activityFlags)
                + row("ApplicationVersion", "Activity", ServiceData.activityFlags);
    }

    /** The images shown on the requested day ("dd-MM-yyyy", today when absent); Message is the image's address. */
    static String fetchImages(Map<String, String> params) throws Exception {
        Calendar day = ServiceData.calendar(params.getOrDefault("Date", ""));
        if (day == null) {
            day = ServiceData.calendar(ServiceData.date(0));
        }
        URL service = new URL(Constants.SERVICE_URL);
        String base = service.getProtocol() + "://" + service.getHost() + ":" + service.getPort() + "/images/";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        StringBuilder tables = new StringBuilder();
        for (ServiceData.Image image : ServiceData.images) {
            if (image.shownOn(day)) {
                tables.append(row("dtImages", "ID", image.id, "Type", image.type, "Title", image.title,
                        "Message", base + image.file, "StartDate", format.format(image.start.getTime()),
                        "EndDate", format.format(image.end.getTime()), "Duration", image.durationSeconds));
            }
        }
        return tables.toString();
    }

    static String extraSettings(Map<String, String> params) {
        String[] colours = ServiceData.seatColours;
        return row("GetApplicationExtraSettings", "id", 1, "Available", colours[0], "Booked", colours[1], "Ladies", colours[2],
                "Selected", colours[3]);
    }

    /** Every city that a trip starts from, in the cities' order. */
    static String sources(Map<String, String> params) {
        Set<ServiceData.City> sources = new LinkedHashSet<>();
        for (ServiceData.City city : ServiceData.cities) {
            for (ServiceData.Trip trip : ServiceData.trips) {
                if (trip.from == city) {
                    sources.add(city);
                }
            }
        }
        StringBuilder tables = new StringBuilder();
        for (ServiceData.City city : sources) {
            tables.append(row("ITSSources", "CM_CityID", city.id, "CM_CityName", city.name));
        }
        return tables.toString();
    }

    /** The cities that a trip from the source reaches. */
    static String destinations(Map<String, String> params) {
        int source;
        try {
            source = Integer.parseInt(params.getOrDefault("SourceID", "").trim());
        } catch (NumberFormatException e) {
            source = 0;
        }
        Set<ServiceData.City> destinations = new LinkedHashSet<>();
        for (ServiceData.City city : ServiceData.cities) {
            for (ServiceData.Trip trip : ServiceData.trips) {
                if (trip.from.id == source && trip.to == city) {
                    destinations.add(city);
                }
            }
        }
        StringBuilder tables = new StringBuilder();
        for (ServiceData.City city : destinations) {
            tables.append(row("ITSDestinations", "CM_CityID", city.id, "CM_CityName", city.name));
        }
        return tables.toString();
    }
}
