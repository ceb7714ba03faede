-- Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
-- The stand-in's own tables and seed data. ErpServer loads this file into a fresh SQLite database
-- on construction; handlers compute their answers from these tables.
-- Tables named t_base_* / t_sys_* use the column names of the app's local tables
-- (src/main/res/raw/local_schema.sql) so rows can be copied down; columns marked "server only"
-- are not in the app's table. Ids of tree tables grow 5 characters per level: root "00000",
-- first level "00001", its children "0000100001", and so on; a class row has sonnum > 0 and its
-- children have parid = the class typeid. updatetag is 1 for all seed rows.

-- ---------------------------------------------------------------- operators
-- Plain passwords: 00000 管理员 "123", 00001 张三 "123", 00002 李四 "" (empty).
-- password is the lower-case hex MD5 of the plain password.
create table t_sys_loginuser (
	loginid text primary key,
	logincode text,
	loginname text,
	password text,
	ismanager integer not null default 0,
	etypeid text,            -- server only: the operator's employee (t_base_employee)
	ktypeid text             -- server only: the operator's default (vehicle) warehouse
);
insert into t_sys_loginuser (loginid, logincode, loginname, password, ismanager, etypeid, ktypeid) values
	('00000', '000', '管理员', '202cb962ac59075b964b07152d234b70', 1, '00001', '00001'),
	('00001', '001', '张三', '202cb962ac59075b964b07152d234b70', 0, '00002', '00002'),
	('00002', '002', '李四', 'd41d8cd98f00b204e9800998ecf8427e', 0, '00003', '00003');

-- ---------------------------------------------------------------- menus and permissions
create table t_base_menu (
	menuid text primary key,
	menuname text
);
insert into t_base_menu (menuid, menuname) values
	('1', '采购订单'),
	('2', '进货单'),
	('3', '进货退货单'),
	('4', '销售订单'),
	('5', '销售单'),
	('6', '销售退货单'),
	('7', '收款单'),
	('8', '调拨单'),
	('9', '单据查询'),
	('20', '按订单销售'),
	('100', '商品查询'),
	('101', '客户查询'),
	('102', '草稿单据查询'),
	('103', '单据进度查询'),
	('104', '订单查询'),
	('105', '新增客户'),
	('106', '客户管理'),
	('107', '修改客户位置'),
	('202', '商品销售统计'),
	('203', '客户销售统计'),
	('204', '客户应收统计'),
	('205', '现金银行'),
	('206', '库存状况'),
	('300', '门店签到'),
	('301', '陈列促销'),
	('302', '竞品管理'),
	('303', '签到查询'),
	('304', '陈列照片从相册选取'),
	('305', '竞品照片从相册选取'),
	('400', '新品推荐'),
	('401', '促销信息'),
	('402', '公告信息'),
	('501', '用户设置'),
	('610', '单据审核'),
	-- permissions looked up by name (select menuid from t_base_menu where menuname = ?)
	('701', '应收对账单'),
	('702', '允许修改客户地址'),
	('801', '允许新增公告'),
	('802', '允许修改公告'),
	('803', '允许回复公告'),
	('804', '允许查看公告');

create table t_base_menulimit (
	loginid text not null,
	menuid text not null
);
-- 管理员: every menu
insert into t_base_menulimit (loginid, menuid) select '00000', menuid from t_base_menu;
-- 张三: an ordinary salesman (no purchase bills, no cash/bank report, no audit, no notice editing)
insert into t_base_menulimit (loginid, menuid) select '00001', menuid from t_base_menu where menuid in (
	'4', '5', '6', '7', '8', '9', '20',
	'100', '101', '102', '103', '104', '105', '107',
	'202', '203', '204', '206',
	'300', '301', '302', '303', '304',
	'400', '401', '402',
	'501',
	'701', '803', '804');
-- 李四: no menus

-- ---------------------------------------------------------------- departments, employees
create table t_base_department (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	updatetag integer not null default 0
);
insert into t_base_department (typeid, parid, sonnum, usercode, fullname, updatetag) values
	('00001', '00000', 0, '01', '销售部', 1),
	('00002', '00000', 0, '02', '财务部', 1),
	('00003', '00000', 0, '03', '仓储部', 1);

create table t_base_employee (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	dtypeid text,
	updatetag integer not null default 0
);
insert into t_base_employee (typeid, parid, sonnum, usercode, fullname, dtypeid, updatetag) values
	('00001', '00000', 0, 'E001', '王建国', '00001', 1),
	('00002', '00000', 0, 'E002', '张三', '00001', 1),
	('00003', '00000', 0, 'E003', '李四', '00001', 1),
	('00004', '00000', 0, 'E004', '赵敏', '00002', 1),
	('00005', '00000', 0, 'E005', '孙强', '00003', 1);

-- ---------------------------------------------------------------- warehouses
create table t_base_stock (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	updatetag integer not null default 0
);
insert into t_base_stock (typeid, parid, sonnum, usercode, fullname, updatetag) values
	('00001', '00000', 0, 'K01', '总仓库', 1),
	('00002', '00000', 0, 'K02', '张三车辆仓', 1),
	('00003', '00000', 0, 'K03', '李四车辆仓', 1);

-- ---------------------------------------------------------------- cash and bank accounts
create table t_base_atypecw (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	iscash integer not null default 1,
	updatetag integer not null default 0,
	total real not null default 0      -- server only: opening balance
);
insert into t_base_atypecw (typeid, parid, sonnum, usercode, fullname, iscash, updatetag, total) values
	('00001', '00000', 0, '1001', '现金', 1, 1, 5000),
	('00002', '00000', 0, '1002', '工商银行', 0, 1, 86000),
	('00003', '00000', 0, '1003', '建设银行', 0, 1, 32500);

-- ---------------------------------------------------------------- customers and vendors
-- bctype 0 customer, 1 vendor. baidux = longitude, baiduy = latitude (text), around 116.40, 39.90.
-- artotal = receivable, aptotal = payable (opening balances of the leaves; class rows hold 0).
create table t_base_btype (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	bctype integer not null default 0,
	telandaddress text,
	person text,
	ipreprice integer not null default 1,
	artotal real not null default 0,
	aptotal real not null default 0,
	baidux text,
	baiduy text,
	updatetag integer not null default 0,
	tel text,                                 -- server only
	mobile text,                              -- server only
	address text,                             -- server only
	preartotal real not null default 0,       -- server only: advance received
	comment text                              -- server only
);
insert into t_base_btype (typeid, parid, sonnum, usercode, fullname, bctype, telandaddress, person, ipreprice,
		artotal, aptotal, baidux, baiduy, updatetag, tel, mobile, address, preartotal, comment) values
	('00001', '00000', 3, 'C01', '东城区客户', 0, '', '', 1, 0, 0, '', '', 1, '', '', '', 0, ''),
	('0000100001', '00001', 0, 'C0101', '老王便利店', 0, '010-65121234 北京市东城区东交民巷27号', '王德福', 2,
		1250.5, 0, '116.410500', '39.907500', 1, '010-65121234', '13901010001', '北京市东城区东交民巷27号', 0, ''),
	('0000100002', '00001', 0, 'C0102', '东四惠民超市', 0, '010-64012288 北京市东城区东四北大街128号', '刘芳', 1,
		3680, 0, '116.417200', '39.924500', 1, '010-64012288', '13901010002', '北京市东城区东四北大街128号', 200, '每周二、五送货'),
	('0000100003', '00001', 0, 'C0103', '北新桥烟酒店', 0, '010-64045566 北京市东城区北新桥三条8号', '陈永', 1,
		0, 0, '116.416500', '39.933000', 1, '010-64045566', '13901010003', '北京市东城区北新桥三条8号', 0, ''),
	('00002', '00000', 2, 'C02', '西城区客户', 0, '', '', 1, 0, 0, '', '', 1, '', '', '', 0, ''),
	('0000200001', '00002', 0, 'C0201', '金融街快客便利', 0, '010-66201133 北京市西城区金融大街15号', '周静', 1,
		860, 0, '116.361000', '39.913500', 1, '010-66201133', '13901010004', '北京市西城区金融大街15号', 0, ''),
	('0000200002', '00002', 0, 'C0202', '西四副食商店', 0, '010-66167788 北京市西城区西四南大街46号', '马立军', 3,
		2210.4, 0, '116.373500', '39.923000', 1, '010-66167788', '13901010005', '北京市西城区西四南大街46号', 0, ''),
	('00003', '00000', 2, 'C03', '朝阳区客户', 0, '', '', 1, 0, 0, '', '', 1, '', '', '', 0, ''),
	('0000300001', '00003', 2, 'C0301', '建外片区', 0, '', '', 1, 0, 0, '', '', 1, '', '', '', 0, ''),
	('000030000100001', '0000300001', 0, 'C030101', '日坛便民超市', 0, '010-85613344 北京市朝阳区日坛北路19号', '杨磊', 1,
		0, 0, '116.443000', '39.912000', 1, '010-85613344', '13901010006', '北京市朝阳区日坛北路19号', 150, ''),
	('000030000100002', '0000300001', 0, 'C030102', '建外小吃部', 0, '010-65159900 北京市朝阳区建国门外大街甲6号', '黄小红', 2,
		450, 0, '116.438000', '39.905000', 1, '010-65159900', '13901010007', '北京市朝阳区建国门外大街甲6号', 0, ''),
	('0000300002', '00003', 0, 'C0302', '国贸鲜果店', 0, '010-65052211 北京市朝阳区光华路3号', '李建华', 1,
		1380, 0, '116.448000', '39.906000', 1, '010-65052211', '13901010008', '北京市朝阳区光华路3号', 0, ''),
	('00004', '00000', 0, 'C04', '零售散客', 0, '北京市东城区前门大街1号', '', 3,
		0, 0, '116.397500', '39.899000', 1, '', '', '北京市东城区前门大街1号', 0, ''),
	('00005', '00000', 3, 'V01', '供应商', 1, '', '', 1, 0, 0, '', '', 1, '', '', '', 0, ''),
	('0000500001', '00005', 0, 'V0101', '北京清泉饮品有限公司', 1, '010-69401234 北京市顺义区林河工业区8号', '郑经理', 1,
		0, 5600, '', '', 1, '010-69401234', '13801010011', '北京市顺义区林河工业区8号', 0, ''),
	('0000500002', '00005', 0, 'V0102', '华北方便食品批发公司', 1, '010-60281234 北京市大兴区金星西路5号', '吴经理', 1,
		0, 3200, '', '', 1, '010-60281234', '13801010012', '北京市大兴区金星西路5号', 0, ''),
	('0000500003', '00005', 0, 'V0103', '洁宝日化贸易公司', 1, '010-81551234 北京市通州区物流园区2号', '冯经理', 1,
		0, 0, '', '', 1, '010-81551234', '13801010013', '北京市通州区物流园区2号', 0, '');

-- ---------------------------------------------------------------- products and units
-- Prices are per base unit (unit1). unitrate1 = base units in unit2, unitrate2 = base units in unit3.
-- preprice1 批发价, preprice2 零售价, preprice3 特价, recprice 最近进价.
create table t_base_ptype (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	standard text,
	type text,
	barcode text,
	unit1 text,
	unit2 text,
	unit3 text,
	unitrate1 real not null default 1,
	unitrate2 real not null default 1,
	preprice1 real not null default 0,
	preprice2 real not null default 0,
	preprice3 real not null default 0,
	recprice real not null default 0,
	updatetag integer not null default 0
);
insert into t_base_ptype (typeid, parid, sonnum, usercode, fullname, standard, type, barcode, unit1, unit2, unit3,
		unitrate1, unitrate2, preprice1, preprice2, preprice3, recprice, updatetag) values
	('00001', '00000', 4, 'P01', '饮料', '', '', '', '', '', '', 1, 1, 0, 0, 0, 0, 1),
	('0000100001', '00001', 0, '1001', '清泉纯净水', '550ml', '瓶装', '6921000100011', '瓶', '箱', '', 24, 1, 1.2, 1.5, 1.1, 0.9, 1),
	('0000100002', '00001', 0, '1002', '冰爽可乐', '330ml', '罐装', '6921000100028', '罐', '箱', '', 24, 1, 2, 2.5, 1.9, 1.6, 1),
	('0000100003', '00001', 0, '1003', '冰红茶', '500ml', '瓶装', '6921000100035', '瓶', '箱', '', 15, 1, 2.5, 3, 2.4, 1.95, 1),
	('0000100004', '00001', 0, '1004', '草本凉茶', '310ml', '罐装', '6921000100042', '罐', '提', '箱', 6, 24, 3, 3.5, 2.9, 2.4, 1),
	('00002', '00000', 3, 'P02', '方便食品', '', '', '', '', '', '', 1, 1, 0, 0, 0, 0, 1),
	('0000200001', '00002', 0, '2001', '红烧牛肉面', '105g', '袋装', '6921000200017', '袋', '五连包', '箱', 5, 20, 2.5, 3, 2.4, 2, 1),
	('0000200002', '00002', 0, '2002', '酸菜牛肉面', '120g', '袋装', '6921000200024', '袋', '箱', '', 24, 1, 2.8, 3.5, 2.7, 2.2, 1),
	('0000200003', '00002', 0, '2003', '香脆米饼', '520g', '袋装', '6921000200031', '袋', '箱', '', 12, 1, 12, 15, 11.5, 9.6, 1),
	('00003', '00000', 2, 'P03', '日化用品', '', '', '', '', '', '', 1, 1, 0, 0, 0, 0, 1),
	('0000300001', '00003', 0, '3001', '柠檬洗洁精', '1.1kg', '瓶装', '6921000300014', '瓶', '箱', '', 12, 1, 9.5, 12, 9, 7.5, 1),
	('0000300002', '00003', 0, '3002', '檀香香皂', '125g', '盒装', '6921000300021', '块', '', '', 1, 1, 3.5, 4.5, 3.3, 2.7, 1);

-- one row per unit of each product, nunit 1..3
create table t_base_ptypeunit (
	ptypeid text not null,
	nunit integer not null,
	unit text,
	unitrate real not null default 1,
	barcode text
);
insert into t_base_ptypeunit (ptypeid, nunit, unit, unitrate, barcode) values
	('0000100001', 1, '瓶', 1, '6921000100011'),
	('0000100001', 2, '箱', 24, '16921000100018'),
	('0000100002', 1, '罐', 1, '6921000100028'),
	('0000100002', 2, '箱', 24, '16921000100025'),
	('0000100003', 1, '瓶', 1, '6921000100035'),
	('0000100003', 2, '箱', 15, '16921000100032'),
	('0000100004', 1, '罐', 1, '6921000100042'),
	('0000100004', 2, '提', 6, '26921000100046'),
	('0000100004', 3, '箱', 24, '16921000100049'),
	('0000200001', 1, '袋', 1, '6921000200017'),
	('0000200001', 2, '五连包', 5, '26921000200011'),
	('0000200001', 3, '箱', 20, '16921000200014'),
	('0000200002', 1, '袋', 1, '6921000200024'),
	('0000200002', 2, '箱', 24, '16921000200021'),
	('0000200003', 1, '袋', 1, '6921000200031'),
	('0000200003', 2, '箱', 12, '16921000200038'),
	('0000300001', 1, '瓶', 1, '6921000300014'),
	('0000300001', 2, '箱', 12, '16921000300011'),
	('0000300002', 1, '块', 1, '6921000300021');

-- ---------------------------------------------------------------- opening stock (server only)
-- qty in base units per product and warehouse; price = recprice, total = qty * price.
create table goodsstocks (
	ktypeid text not null,
	ptypeid text not null,
	qty real not null default 0,
	price real not null default 0,
	total real not null default 0,
	primary key (ktypeid, ptypeid)
);
insert into goodsstocks (ktypeid, ptypeid, qty) values
	('00001', '0000100001', 960), ('00002', '0000100001', 72), ('00003', '0000100001', 48),
	('00001', '0000100002', 720), ('00002', '0000100002', 48), ('00003', '0000100002', 24),
	('00001', '0000100003', 450), ('00002', '0000100003', 30), ('00003', '0000100003', 15),
	('00001', '0000100004', 480), ('00002', '0000100004', 36), ('00003', '0000100004', 0),
	('00001', '0000200001', 600), ('00002', '0000200001', 40), ('00003', '0000200001', 20),
	('00001', '0000200002', 480), ('00002', '0000200002', 24), ('00003', '0000200002', 24),
	('00001', '0000200003', 120), ('00002', '0000200003', 12), ('00003', '0000200003', 6),
	('00001', '0000300001', 144), ('00002', '0000300001', 12), ('00003', '0000300001', 0),
	('00001', '0000300002', 200), ('00002', '0000300002', 20), ('00003', '0000300002', 10);
update goodsstocks set
	price = (select recprice from t_base_ptype p where p.typeid = goodsstocks.ptypeid),
	total = round(qty * (select recprice from t_base_ptype p where p.typeid = goodsstocks.ptypeid), 2);

-- ---------------------------------------------------------------- server configuration
create table t_sys_serverconfig (
	name text primary key,
	value text
);
insert into t_sys_serverconfig (name, value) values
	('DBVersion', '23'),
	('CMGMVersion', '15.8'),
	('Version2', '3680'),
	('ctypegpsrange', '3000'),
	('autosign', '0'),
	('ServerGUID', '24740E63-E97D-4767-99C0-E40B453CBF57'),
	('CompanyName', '北京禾丰商贸有限公司');

-- Bills on the server. state: 0 draft (kept on the server, not posted), 1 submitted and waiting
-- for audit (in process), 2 posted. Submitted bills are posted at once unless server config
-- 'billaudit' is '1'. Reports count posted bills (and waiting ones where a report offers to).
-- Effects of a posted bill by vchtype: 11 sale: stock out of ktypeid, receivable + (total -
-- accounttotal), cash account + accounttotal (paid at once); 45 sale return: stock in,
-- receivable - (total - accounttotal), account - accounttotal;
-- 151 sale order, 150 purchase order: none; 4 collection: receivable - each row's total, each row's
-- account (atypeid) + its total; 21 allot: stock out of ktypeid, into ktypeid2; 34 purchase: stock
-- in, payable + (total - accounttotal), account - accounttotal; 6 purchase return: stock out,
-- payable - (total - accounttotal), account + accounttotal. Quantities are in base units (qty * unitrate).
create table billndx (
	vchcode integer primary key autoincrement,
	vchtype integer not null,
	number text,
	date text,
	btypeid text,
	ktypeid text,
	ktypeid2 text,
	etypeid text,
	dtypeid text,
	loginid text,
	summary text,
	comment text,
	total real not null default 0,
	accounttotal real not null default 0,
	account text,
	wipezerototal real not null default 0,
	isar integer not null default 0,
	userdefined01 text,
	userdefined02 text,
	userdefined03 text,
	state integer not null default 2,
	auditor text,
	createtime text
);
create table billdly (
	vchcode integer not null,
	rowno integer not null,
	ptypeid text,
	atypeid text,
	qty real not null default 0,
	unit integer not null default 1,
	unitrate real not null default 1,
	price real not null default 0,
	discount real not null default 1,
	discountprice real not null default 0,
	total real not null default 0,
	comment text,
	dlyorder integer,
	orderdlyorder integer,
	delivered real not null default 0
);
insert into t_sys_serverconfig(name, value) values ('billaudit', '0');
