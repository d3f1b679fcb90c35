-- The units database: sqlite3 builds it, and gzip packs it into raw/units2.
-- The rowid is the unit id; a category's first row is its default main unit.
-- type 1: val1 = how many of this unit make one of the category's base unit.
-- type 0x20 (32): val1, val2 = readings at water's freezing and boiling points.
-- type 0x15 (21): val1 over the category's base unit value (reciprocal).
-- type 0x17 (23): val1 = radix; values are text.
-- priority 0: listed only with "show all".
-- name1..name3: search keywords, lower case, "/" for "per", "square x", "cubic x".
CREATE TABLE units (
	category TEXT NOT NULL,
	name TEXT NOT NULL,
	attr TEXT,
	type INTEGER NOT NULL,
	val1 REAL NOT NULL,
	val2 REAL NOT NULL DEFAULT 0,
	priority INTEGER NOT NULL,
	name1 TEXT NOT NULL,
	name2 TEXT NOT NULL DEFAULT '',
	name3 TEXT NOT NULL DEFAULT ''
);

INSERT INTO units (category, name, attr, type, val1, priority, name1, name2, name3) VALUES
	('Length', 'Meter', 'm', 1, 1, 1, 'meter', 'metre', ''),
	('Length', 'Kilometer', 'km', 1, 0.001, 1, 'kilometer', 'kilometre', ''),
	('Length', 'Centimeter', 'cm', 1, 100, 1, 'centimeter', 'centimetre', ''),
	('Length', 'Millimeter', 'mm', 1, 1000, 1, 'millimeter', 'millimetre', ''),
	('Length', 'Micrometer', 'µm', 1, 1e6, 0, 'micrometer', 'micron', ''),
	('Length', 'Inch', 'in', 1, 1 / 0.0254, 1, 'inch', '', ''),
	('Length', 'Foot', 'ft', 1, 1 / 0.3048, 1, 'foot', 'feet', ''),
	('Length', 'Yard', 'yd', 1, 1 / 0.9144, 1, 'yard', '', ''),
	('Length', 'Mile', 'mi', 1, 1 / 1609.344, 1, 'mile', '', ''),
	('Length', 'Nautical mile', 'nmi', 1, 1 / 1852.0, 0, 'nautical mile', '', ''),

	('Area', 'Square meter', 'm²', 1, 1, 1, 'square meter', 'square metre', ''),
	('Area', 'Square kilometer', 'km²', 1, 1e-6, 1, 'square kilometer', 'square kilometre', ''),
	('Area', 'Square centimeter', 'cm²', 1, 1e4, 1, 'square centimeter', 'square centimetre', ''),
	('Area', 'Hectare', 'ha', 1, 1e-4, 1, 'hectare', '', ''),
	('Area', 'Acre', 'ac', 1, 1 / 4046.8564224, 1, 'acre', '', ''),
	('Area', 'Square foot', 'ft²', 1, 1 / 0.09290304, 1, 'square foot', 'square feet', ''),
	('Area', 'Square inch', 'in²', 1, 1 / 0.00064516, 0, 'square inch', '', ''),
	('Area', 'Square mile', 'mi²', 1, 1 / 2589988.110336, 1, 'square mile', '', ''),

	('Volume', 'Liter', 'L', 1, 1, 1, 'liter', 'litre', 'l'),
	('Volume', 'Milliliter', 'mL', 1, 1000, 1, 'milliliter', 'millilitre', 'ml'),
	('Volume', 'Cubic meter', 'm³', 1, 0.001, 1, 'cubic meter', 'cubic metre', ''),
	('Volume', 'US gallon', 'gal', 1, 1 / 3.785411784, 1, 'us gallon', 'gallon', ''),
	('Volume', 'Imperial gallon', 'imp gal', 1, 1 / 4.54609, 1, 'imperial gallon', 'uk gallon', ''),
	('Volume', 'US fluid ounce', 'fl oz', 1, 1 / 0.0295735295625, 1, 'us fluid ounce', 'fluid ounce', ''),
	('Volume', 'Cubic inch', 'in³', 1, 1 / 0.016387064, 0, 'cubic inch', '', ''),
	('Volume', 'Cubic foot', 'ft³', 1, 1 / 28.316846592, 0, 'cubic foot', 'cubic feet', ''),

	('Mass', 'Kilogram', 'kg', 1, 1, 1, 'kilogram', '', ''),
	('Mass', 'Gram', 'g', 1, 1000, 1, 'gram', '', ''),
	('Mass', 'Milligram', 'mg', 1, 1e6, 1, 'milligram', '', ''),
	('Mass', 'Tonne', 't', 1, 0.001, 1, 'tonne', 'metric ton', ''),
	('Mass', 'Pound', 'lb', 1, 1 / 0.45359237, 1, 'pound', '', ''),
	('Mass', 'Ounce', 'oz', 1, 1 / 0.028349523125, 1, 'ounce', '', ''),
	('Mass', 'Stone', 'st', 1, 1 / 6.35029318, 0, 'stone', '', ''),
	('Mass', 'Carat', 'ct', 1, 5000, 0, 'carat', '', ''),

	('Time', 'Second', 's', 1, 1, 1, 'second', 'sec', ''),
	('Time', 'Millisecond', 'ms', 1, 1000, 1, 'millisecond', '', ''),
	('Time', 'Microsecond', 'µs', 1, 1e6, 0, 'microsecond', '', ''),
	('Time', 'Minute', 'min', 1, 1 / 60.0, 1, 'minute', '', ''),
	('Time', 'Hour', 'h', 1, 1 / 3600.0, 1, 'hour', '', ''),
	('Time', 'Day', 'd', 1, 1 / 86400.0, 1, 'day', '', ''),
	('Time', 'Week', 'wk', 1, 1 / 604800.0, 1, 'week', '', ''),
	('Time', 'Year (365.25 days)', 'yr', 1, 1 / 31557600.0, 1, 'year (365.25 days)', 'year', ''),

	('Speed', 'Meter per second', 'm/s', 1, 1, 1, 'meter/second', 'metre/second', ''),
	('Speed', 'Kilometer per hour', 'km/h', 1, 3.6, 1, 'kilometer/hour', 'kilometre/hour', 'kph'),
	('Speed', 'Mile per hour', 'mph', 1, 1 / 0.44704, 1, 'mile/hour', '', ''),
	('Speed', 'Knot', 'kn', 1, 3600 / 1852.0, 1, 'knot', '', ''),
	('Speed', 'Foot per second', 'ft/s', 1, 1 / 0.3048, 0, 'foot/second', 'feet/second', ''),
	('Speed', 'Speed of light', 'c', 1, 1 / 299792458.0, 0, 'speed of light', '', ''),

	('Fuel Economy', 'Kilometer per liter', 'km/L', 1, 1, 1, 'kilometer/liter', 'kilometre/litre', 'km/l'),
	('Fuel Economy', 'Liter per 100 km', 'L/100 km', 21, 100, 1, 'liter/100 km', 'litre/100 km', 'l/100 km'),
	('Fuel Economy', 'Mile per gallon (US)', 'mpg', 1, 3.785411784 / 1.609344, 1, 'mile/gallon (us)', 'miles/gallon', ''),
	('Fuel Economy', 'Mile per gallon (UK)', 'mpg (UK)', 1, 4.54609 / 1.609344, 0, 'mile/gallon (uk)', 'mpg (uk)', ''),

	('Number Base', 'Decimal', 'dec', 23, 10, 1, 'decimal', '', ''),
	('Number Base', 'Hexadecimal', 'hex', 23, 16, 1, 'hexadecimal', '', ''),
	('Number Base', 'Octal', 'oct', 23, 8, 1, 'octal', '', ''),
	('Number Base', 'Binary', 'bin', 23, 2, 1, 'binary', '', ''),

	('Data Storage', 'Byte', 'B', 1, 1, 1, 'byte', '', ''),
	('Data Storage', 'Bit', 'bit', 1, 8, 1, 'bit', '', ''),
	('Data Storage', 'Kilobyte', 'KB', 1, 1e-3, 1, 'kilobyte', 'kb', ''),
	('Data Storage', 'Megabyte', 'MB', 1, 1e-6, 1, 'megabyte', 'mb', ''),
	('Data Storage', 'Gigabyte', 'GB', 1, 1e-9, 1, 'gigabyte', 'gb', ''),
	('Data Storage', 'Terabyte', 'TB', 1, 1e-12, 1, 'terabyte', 'tb', ''),
	('Data Storage', 'Kibibyte', 'KiB', 1, 1 / 1024.0, 0, 'kibibyte', 'kib', ''),
	('Data Storage', 'Mebibyte', 'MiB', 1, 1 / 1048576.0, 0, 'mebibyte', 'mib', ''),
	('Data Storage', 'Gibibyte', 'GiB', 1, 1 / 1073741824.0, 0, 'gibibyte', 'gib', ''),

	('Pressure', 'Pascal', 'Pa', 1, 1, 1, 'pascal', 'pa', ''),
	('Pressure', 'Kilopascal', 'kPa', 1, 1e-3, 1, 'kilopascal', 'kpa', ''),
	('Pressure', 'Hectopascal', 'hPa', 1, 1e-2, 0, 'hectopascal', 'millibar', 'hpa'),
	('Pressure', 'Bar', 'bar', 1, 1e-5, 1, 'bar', '', ''),
	('Pressure', 'Atmosphere', 'atm', 1, 1 / 101325.0, 1, 'atmosphere', '', ''),
	('Pressure', 'Pound per square inch', 'psi', 1, 1 / 6894.757293168361, 1, 'pound/square inch', '', ''),
	('Pressure', 'Millimeter of mercury', 'mmHg', 1, 1 / 133.322387415, 1, 'millimeter of mercury', 'mmhg', '');

INSERT INTO units (category, name, attr, type, val1, val2, priority, name1, name2, name3) VALUES
	('Temperature', 'Celsius', '°C', 32, 0, 100, 1, 'celsius', 'centigrade', '°c'),
	('Temperature', 'Fahrenheit', '°F', 32, 32, 212, 1, 'fahrenheit', '°f', ''),
	('Temperature', 'Kelvin', 'K', 32, 273.15, 373.15, 1, 'kelvin', 'k', ''),
	('Temperature', 'Rankine', '°R', 32, 491.67, 671.67, 0, 'rankine', '°r', '');
