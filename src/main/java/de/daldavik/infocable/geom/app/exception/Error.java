/*
 * Turns any error object into an ErrorMessage by asking each enum constant in declaration order
 * and keeping the first non-null answer. Each constant handles one kind of input. The base
 * getErrorMessage instead tries only the constants after itself, which is how Throwable passes the
 * root cause of a chain on to the IfcaException, Oracle-error and default handlers. The static
 * database field is shared state: getOptionalErrorMessage must set it before the Oracle-error
 * constants read it.
 */
package de.daldavik.infocable.geom.app.exception;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.ORA00054;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

enum Error {

	String {
		@Override
		protected ErrorMessage getErrorMessage(Object error) {
			if (error instanceof String errMsg) {
				return new ErrorMessage(errMsg, 0);
			}
			return null;
		}
	},

	Throwable {
		@Override
		protected ErrorMessage getErrorMessage(Object error) {
			if (error instanceof Throwable throwable) {
				// Walks to the innermost cause, so a wrapped IfcaException that itself has a cause
				// is skipped in favour of that cause.
				while (Objects.nonNull(throwable.getCause())) {
					throwable = throwable.getCause();
				}
				return super.getErrorMessage(throwable);
			}

			return null;
		}
	},

	IfcaException {
		@Override
		protected ErrorMessage getErrorMessage(Object error) {
			if (error instanceof IfcaException ifcaEx) {
				ErrorMessage errorMessage = new ErrorMessage(ifcaEx.getLocalizedMessage(), ifcaEx.getExceptionType().getMessageType());
				// Resolving an IfcaException marks it consumed as a side effect, so the copied
				// consumed flag is always true.
				if (!ifcaEx.isConsumed()) {
					ifcaEx.consume();
				}
				errorMessage.setConsumed(ifcaEx.isConsumed());
				errorMessage.setContinuable(ifcaEx.isContinuable());

				return errorMessage;
			}

			return null;
		}
	},

	SQLExceptionORA00054 {
		@Override
		protected ErrorMessage getErrorMessage(Object error) {
			if (ORA00054.isSQLExceptionORA00054(error)) {
				return new ErrorMessage(ORA00054.getInstance(database).getErrorMessageORA00054(), 0);
			}
			return null;
		}
	},

	SQLExceptionORA01013 {
		@Override
		protected ErrorMessage getErrorMessage(Object error) {
			if (ORA00054.isSQLExceptionORA01013(error)) {
				return new ErrorMessage(ORA00054.getInstance(database).getErrorMessageORA01013(), 0);
			}
			return null;
		}
	},

	DefaultThrowable {
		@Override
		protected ErrorMessage getErrorMessage(Object error) {
			if (error instanceof Throwable throwable) {
				return new ErrorMessage(throwable.getLocalizedMessage(), 0);
			}
			return null;
		}
	};

	protected ErrorMessage getErrorMessage(Object error) {
		return IntStream.range(this.ordinal() + 1, Error.values().length)
				.mapToObj(i -> Error.values()[i].getErrorMessage(error)).filter(Objects::nonNull).findFirst().orElse(null);
	}

	/**
	 * Written on every lookup and read by the two Oracle-error constants, so all lookups share one
	 * value.
	 */
	protected static IfcaDatabase database = null;

	static Optional<ErrorMessage> getOptionalErrorMessage(Object error, IfcaDatabase ifcaDatabase) {
		database = ifcaDatabase;
		return Arrays.stream(Error.values()).map(value -> value.getErrorMessage(error)).filter(Objects::nonNull).findFirst();
	}
}
