package de.daldavik.infocable.geom.app.exception;

import de.daldavik.infocable.geom.app.exception.res.ExceptionResourceUtil;

import java.util.Optional;

/**
 * Message type numbers follow the JOptionPane constants listed in ErrorMessage: 0 error, 1
 * information, 2 warning, 3 question.
 */
public enum OperatorExceptionType implements IfcaExceptionType {

	Unlocated, //Positionierung(en) nicht gespeichert

	NoParentPreSelected("73832374-8c71-4fc0-b3c5-97eeea56d9cd", 1),

	InvalidParentSelected("33c44836-9945-4fab-8e4c-015598fcc5df", 1),

	NoParentFound("06dffb3c-a326-4475-b5b8-22c15c3b3256", 1),

	NotVisible("1d91899f-d868-4a74-9d06-cccc48b9e6fd", 2),

	Collision("baaef4fb-9301-4756-8cdc-d96a46427234", 2),

	Outlying("b090c550-e01b-4b8a-ad4d-77db5c3aa365", 2), //TODO: meint außerhalb des Gebäudes?

	Towering("2f8c935b-5efa-48ee-b93b-58d2c0aaf983", 2),

	Status, //TODO: vereinheitlichen

	CableLength("48e187dc-651f-4292-9865-321527781cad", 2),

	CableReserve("7456fa68-d9b3-46a5-98f2-8185204b77d8", 2),

	CableInLines("986e3624-164f-4327-ab11-7d28e851543d", 1), //Eine Leitung ist mindestens einem Eingang und einem Ausgang zugeordnet!

	KabelInNulltrasse("86603fbf-b085-4545-b33e-6eca0166546b", 0), //Kabel liegt in Trasse Null!

	NoPatchGroup("f9f5a7f7-c6f3-4e32-b9a7-a0cff3ae8cfa", 1),

	AmbiguousCompFile("c5a06322-b2bf-4187-abed-7a8df5fa7f5c", 1),

	LockedLines("a7f0fafb-d2df-478c-8a1a-bb6eeddb9bfc", 1),

	KtiOps("59d35ea6-b6ac-4706-aaed-a495966d6f62", 1),

	MSGID_KabelInTrasse("9e2c1bd4-6dd4-496d-824c-100cfe9f7f14", 3), //TODO: Fragetypoperator

	MSGID_KabelHatLeitung("f4fbbc32-7d1c-4f58-a074-eecc4e92ac83", 1), //Kabel ist mit Leitungen im Deckenraum verbunden

	MSGID_ObjektBelegt("e18db041-c34c-474d-97e2-0321976cbb81", 1), //Objekt is nicht leer sondern belegt

	MSGID_KabelIstAngeschlossen("c3ab2d44-0670-4115-974b-cb73a22214ff", 1), //TODO: Relocate cabel is wired to building

	PropertyPointInterConnecting("cccf8044-3855-4d31-bca0-bc512cea7338", 1),

	PropertyPointInCableRoute("72825830-6ef3-41ec-8dc8-db16c14948de", 1), //PropertyPoints must not be in a cable route

	TknLocationOnAnotherFloor("1ca0116a-1312-4f37-88d0-e65c9fd8c1e8", 1), //The TknLocation is placed on another floor plan.

	TknLocationOutsideAnyFloor("d62dab93-983f-49d8-8a7f-ac9506ddc621", 2), //The TknLocation is outsite any floor!

	CongruentPathwaySections("676da9c1-175d-41eb-a429-96eb79508662", 0), //Congruent pathway sections!

	HtrFuellException("412d0ec9-9016-447f-9a7f-bc791fdd0d5a", 0), //Fuellgut sind begrenzt!

	SchottCapacity("3099f27c-eafc-4cdc-b915-ff550f526661", 0), //Schott muss gekappt werden!

	NonUniqueName(null, 1); //TODO: ResourceKey für NonUniqueNameException

	private final String resourceKey;
	private final int messageType;

	/**
	 * Constants without arguments have no resource key and the plain message type -1.
	 */
	private OperatorExceptionType() {
		this(null, -1);
	}

	private OperatorExceptionType(String key, int type) {

		resourceKey = key;
		messageType = type;
	}

	public String getText() {
		// Without a resource key the constant name itself is shown as the text.
		return Optional.ofNullable(resourceKey).map(ExceptionResourceUtil::getString).orElseGet(this::name);
	}

	@Override
	public String getResourceKey() {
		// Falls back to the constant name, so the key is never null for this enum.
		return Optional.ofNullable(resourceKey).orElse(this.name());
	}

	@Override
	public int getMessageType() {
		return messageType;
	}
}
