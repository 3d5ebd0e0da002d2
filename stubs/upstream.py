#!/usr/bin/env python3
# Stand-in for the upstream weather services that these machines can't reach: NMC (/rest/weather,
# /rest/hourly), Open-Meteo forecast (/v1/forecast), air quality (/v1/air-quality) and geocoding
# (/v1/search), and the CMA calendar (/calendar_new/..., JSONP). One HTTP server answers them all;
# each value is computed from the request (station, coordinates, name, month) and the clock.
# Usage: python3 stubs/upstream.py PORT, then point the app at it with UPSTREAM_URL=http://localhost:PORT
import json, math, re, sys
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

CHINA = timezone(timedelta(hours=8))
# NMC station id -> (latitude, longitude)
STATIONS = {"Wqsps": (39.9042, 116.4074)}
# name, admin1, admin2, latitude, longitude, timezone
PLACES = [
    ("北京", "北京", "", 39.9042, 116.4074, "Asia/Shanghai"),
    ("上海", "上海", "", 31.2304, 121.4737, "Asia/Shanghai"),
    ("广州", "广东", "广州", 23.1291, 113.2644, "Asia/Shanghai"),
    ("杭州", "浙江", "杭州", 30.2741, 120.1551, "Asia/Shanghai"),
    ("东京", "東京都", "", 35.6895, 139.6917, "Asia/Tokyo"),
]


def temp(lat, t):
    """Air temperature at latitude lat and local time t: a seasonal and a daily swing."""
    season = math.cos(2 * math.pi * (t.timetuple().tm_yday - 200) / 365)
    return round(28 - 0.45 * abs(lat) + 12 * season * (abs(lat) / 40) + 5 * math.sin(2 * math.pi * (t.hour - 9) / 24), 1)


def wet(lat, lon, t):
    """0..99, a per-place, per-hour figure that sets cloud, rain and weather code."""
    return int(abs(lat * 7 + lon * 3) * 13 + t.toordinal() * 17 + t.hour * 5) % 100


def om_code(w):
    return 0 if w < 40 else 2 if w < 60 else 3 if w < 80 else 61


def nmc_img(w):
    return "0" if w < 40 else "1" if w < 60 else "2" if w < 80 else "7"


def local_zone(lon):
    return timezone(timedelta(hours=round(lon / 15)))


def series(q, lat, lon):
    past, days = int(q.get("past_days", "0")), int(q.get("forecast_days", "7"))
    tz = local_zone(lon)
    now = datetime.now(tz).replace(tzinfo=None)
    start = datetime(now.year, now.month, now.day) - timedelta(days=past)
    return now, [start + timedelta(hours=h) for h in range((past + days) * 24)]


def forecast(q):
    lat, lon = float(q["latitude"]), float(q["longitude"])
    now, hours = series(q, lat, lon)
    iso = lambda t: t.strftime("%Y-%m-%dT%H:%M")
    cur_w = wet(lat, lon, now)
    days = sorted({t.date() for t in hours})
    return {
        "current": {
            "time": iso(now.replace(minute=now.minute // 15 * 15)), "temperature_2m": temp(lat, now),
            "relative_humidity_2m": 30 + cur_w // 2, "apparent_temperature": round(temp(lat, now) - 1.5, 1),
            "is_day": int(6 <= now.hour < 18), "precipitation": 0.4 if cur_w >= 80 else 0.0,
            "weather_code": om_code(cur_w), "cloud_cover": cur_w, "pressure_msl": 1000 + cur_w / 4,
            "wind_speed_10m": 5 + cur_w % 20, "wind_direction_10m": cur_w * 3, "wind_gusts_10m": 10 + cur_w % 25,
        },
        "hourly": {
            "time": [iso(t) for t in hours],
            "temperature_2m": [temp(lat, t) for t in hours],
            "precipitation_probability": [wet(lat, lon, t) for t in hours],
            "weather_code": [om_code(wet(lat, lon, t)) for t in hours],
            "is_day": [int(6 <= t.hour < 18) for t in hours],
            "dew_point_2m": [round(temp(lat, t) - 6, 1) for t in hours],
            "visibility": [24000.0 - wet(lat, lon, t) * 200 for t in hours],
            "uv_index": [max(0.0, round(6 * math.sin(math.pi * (t.hour - 6) / 12), 1)) for t in hours],
        },
        "daily": {
            "time": [d.isoformat() for d in days],
            "weather_code": [om_code(wet(lat, lon, datetime(d.year, d.month, d.day, 12))) for d in days],
            "temperature_2m_max": [temp(lat, datetime(d.year, d.month, d.day, 15)) for d in days],
            "temperature_2m_min": [temp(lat, datetime(d.year, d.month, d.day, 3)) for d in days],
            "precipitation_probability_max": [wet(lat, lon, datetime(d.year, d.month, d.day, 12)) for d in days],
            "sunrise": [d.isoformat() + "T06:50" for d in days],
            "sunset": [d.isoformat() + "T17:10" for d in days],
            "uv_index_max": [6.0 for d in days],
        },
    }


def pollutants(lat, lon, t):
    w = wet(lat, lon, t)
    return {"pm2_5": 10.0 + w, "pm10": 20.0 + w * 1.5, "carbon_monoxide": 300.0 + w * 5,
            "nitrogen_dioxide": 15.0 + w / 2, "sulphur_dioxide": 3.0 + w / 10, "ozone": 40.0 + w}


def air_quality(q):
    lat, lon = float(q["latitude"]), float(q["longitude"])
    now, hours = series(q, lat, lon)
    current = {"time": now.strftime("%Y-%m-%dT%H:00"), **pollutants(lat, lon, now), "us_aqi": 20 + wet(lat, lon, now)}
    hourly = {"time": [t.strftime("%Y-%m-%dT%H:%M") for t in hours]}
    for key in current:
        if key not in ("time", "us_aqi"):
            hourly[key] = [pollutants(lat, lon, t)[key] for t in hours]
    return {"current": current, "hourly": hourly}


def search(q):
    name = q.get("name", "")
    found = [p for p in PLACES if name and name in p[0]][: int(q.get("count", "10"))]
    results = [{"id": 1000 + PLACES.index(p), "name": p[0], "admin1": p[1], "admin2": p[2] or None,
                "latitude": p[3], "longitude": p[4], "timezone": p[5]} for p in found]
    return {"results": results} if results else {"generationtime_ms": 0.1}


def nmc_weather(station):
    lat, lon = STATIONS[station]
    now = datetime.now(CHINA).replace(tzinfo=None)
    w = wet(lat, lon, now)
    days = [now.date() + timedelta(days=i) for i in range(7)]
    noon = lambda d, h: datetime(d.year, d.month, d.day, h)
    return {"msg": "success", "code": 0, "data": {
        "real": {
            "publish_time": now.strftime("%Y-%m-%d %H:00"),
            "weather": {"temperature": temp(lat, now), "humidity": 30 + w // 2, "airpressure": 1000 + w // 4,
                        "rain": 0.4 if w >= 80 else 0.0, "info": "", "img": nmc_img(w),
                        "feelst": round(temp(lat, now) - 1.5, 1)},
            "wind": {"direct": "北风", "degree": w * 3, "power": "3级", "speed": 1 + w % 8},
            "sunriseSunset": {"sunrise": f"{now:%Y-%m-%d} 07:30", "sunset": f"{now:%Y-%m-%d} 17:00"},
        },
        "predict": {"detail": [{
            "date": d.isoformat(),
            "day": {"weather": {"temperature": str(temp(lat, noon(d, 15))), "img": nmc_img(wet(lat, lon, noon(d, 12)))}},
            "night": {"weather": {"temperature": str(temp(lat, noon(d, 3))), "img": nmc_img(wet(lat, lon, noon(d, 0)))}},
            "precipitation": round(wet(lat, lon, noon(d, 12)) / 20, 1),
        } for d in days]},
        "air": {"aqi": 20 + w, "text": "优" if w < 30 else "良", "forecasttime": now.strftime("%Y-%m-%d %H:00")},
    }}


def nmc_hourly(station):
    lat, lon = STATIONS[station]
    start = datetime.now(CHINA).replace(tzinfo=None, minute=0, second=0, microsecond=0)
    hours = [start + timedelta(hours=3 * i) for i in range(18)]
    return {"msg": "success", "code": 0, "data": {"hourly": [{
        "time": t.strftime("%Y %m/%d %H:%M"), "code": nmc_img(wet(lat, lon, t)), "temperature": temp(lat, t),
        "precipitation": 0.5 if wet(lat, lon, t) >= 80 else 0.0, "visibility": 24.0 - wet(lat, lon, t) / 5,
        "totalCloudCover": float(wet(lat, lon, t)),
    } for t in hours]}}


def calendar(code, year, month):
    lat = 20 + int(code[3:5]) % 25  # the code's region digits stand for a latitude
    d, rows = datetime(year, month, 1), []
    while d.month == month:
        rows.append({"date": d.strftime("%Y%m%d"), "max": str(temp(lat, d.replace(hour=15))),
                     "min": str(temp(lat, d.replace(hour=3))), "hmax": str(temp(lat, d.replace(hour=15)) - 1),
                     "hmin": str(temp(lat, d.replace(hour=3)) - 1), "hgl": f"{wet(lat, 0, d)}%"})
        d += timedelta(days=1)
    return "var fc40 = " + json.dumps(rows, ensure_ascii=False) + ";"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        cal = re.fullmatch(r"/calendar_new/(\d{4})/(\d{9})_(\d{4})(\d{2})\.html", url.path)
        try:
            if url.path == "/v1/forecast":
                body = forecast(q)
            elif url.path == "/v1/air-quality":
                body = air_quality(q)
            elif url.path == "/v1/search":
                body = search(q)
            elif url.path in ("/rest/weather", "/rest/hourly") and q.get("stationid") in STATIONS:
                body = (nmc_weather if url.path == "/rest/weather" else nmc_hourly)(q["stationid"])
            elif cal:
                body = calendar(cal.group(2), int(cal.group(3)), int(cal.group(4)))
            else:
                return self.answer(404, {"msg": "not found", "code": -1})
        except (KeyError, ValueError) as e:
            return self.answer(400, {"error": True, "reason": str(e)})
        self.answer(200, body)

    def answer(self, status, body):
        data = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/javascript" if isinstance(body, str) else "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
