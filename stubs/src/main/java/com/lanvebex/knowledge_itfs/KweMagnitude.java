/*
 * Stand-in for the server platform: a magnitude of the knowledge engine, from a dimension of the
 * stand-in database. A unit's value v is v * multiplier + offset in the base (MKS) unit.
 */
package com.lanvebex.knowledge_itfs;

import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import matrix.db.Context;

public class KweMagnitude implements IKweMagnitude {
	private final Db.Dimension dimension;

	public KweMagnitude(Db.Dimension dimension) {
		this.dimension = dimension;
	}

	@Override
	public String getName() {
		return dimension.name;
	}

	@Override
	public IKweUnit[] getUnits() {
		return dimension.units.stream().map(Unit::new).toArray(IKweUnit[]::new);
	}

	@Override
	public IKweUnit getMKSUnit() {
		return new Unit(dimension.unit(dimension.mksUnit));
	}

	private static final class Unit implements IKweUnit {
		private final Db.Unit unit;

		Unit(Db.Unit unit) {
			this.unit = unit;
		}

		@Override
		public String getName() {
			return unit.name;
		}

		@Override
		public String getSymbol() {
			return unit.symbol;
		}

		/** The unit's text in the context's language; the framework key when it has none. */
		@Override
		public String getNLSName(Context context) {
			return EnoviaResourceBundle.getDimensionI18NString(context, unit.name, context.getLocale().getLanguage());
		}

		@Override
		public double convert(double value) {
			return value * unit.multiplier + unit.offset;
		}

		@Override
		public double value(double base) {
			return (base - unit.offset) / unit.multiplier;
		}
	}
}
